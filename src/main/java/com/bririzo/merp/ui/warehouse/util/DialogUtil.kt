/*
 * Shows a blocking access-error dialog whose HTML message can contain tappable links, and runs the
 * callback when OK is pressed.
 */
package com.bririzo.merp.ui.warehouse.util

import android.app.AlertDialog
import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView

import com.bririzo.merp.R

fun showUserAccessErrorDialog(context: Context, callback: () -> Unit) {
    val builder = AlertDialog.Builder(context)
    builder.setTitle(R.string.user_access_error_title)
    val tv = TextView(context)
    tv.text = Html.fromHtml(context.getString(R.string.user_access_error_message))
    tv.movementMethod = LinkMovementMethod.getInstance()
    tv.setPadding(50, 30, 50, 30)
    // Back presses and outside taps cannot close the dialog, so OK, which runs the callback, is
    // the way out.
    builder.setView(tv)
        .setPositiveButton(R.string.ok) { _, _ ->
            callback()
        }
        .setCancelable(false)
        .show()
}
