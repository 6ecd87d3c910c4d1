/*
 * Lists the scheduled-date filter choices, each pairing a string value with a label resource.
 */
package com.bririzo.merp.ui.warehouse.util

import androidx.annotation.StringRes
import com.bririzo.merp.R
import kotlin.jvm.JvmStatic

enum class StockPickingScheduledDate(val value: String, @param:StringRes val labelRes: Int) {
    TODAY("today", R.string.today),
    PLUS_1_DAY("plus_1_day", R.string.plus_1_day),
    PLUS_3_DAYS("plus_3_days", R.string.plus_3_days),
    PLUS_7_DAYS("plus_7_days", R.string.plus_7_days),
    ;

    companion object {
        @JvmStatic
        operator fun get(value: String): StockPickingScheduledDate? {
            // Matches exactly and case-sensitively, so "plus_3_days" gives PLUS_3_DAYS and "Today"
            // gives null.
            return entries.firstOrNull { it.value == value }
        }
    }
}
