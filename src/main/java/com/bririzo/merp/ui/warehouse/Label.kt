/*
 * Holds display text as a literal, a string resource or a resource format with string arguments,
 * and asString turns it into a String with a Context when it is needed.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Context
import androidx.annotation.StringRes

sealed class Label {
    data class StringLabel(
        val label: String
    ): Label()

    data class StringResLabel(
        @StringRes val label: Int
    ): Label()

    class StringFormatResLabel(
        @StringRes
        val label: Int,
        val args: Array<String>
    ): Label()

    /**
     * The sealed hierarchy makes this when exhaustive. The args array is spread as the format
     * arguments.
     */
    fun asString(context: Context): String = when (this) {
        is StringLabel -> label
        is StringResLabel -> context.getString(label)
        is StringFormatResLabel -> context.getString(label, *args)
    }

}
