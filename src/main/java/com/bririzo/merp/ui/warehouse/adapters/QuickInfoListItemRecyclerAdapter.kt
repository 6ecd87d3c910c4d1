package com.bririzo.merp.ui.warehouse.adapters

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.view.isVisible
import com.bririzo.merp.R
import com.bririzo.merp.ui.util.ClickableSpannableString

/**
 * LinkMovementMethod is needed for the span's click to reach onClick. Hiding the label leaves its
 * text and handler unchanged.
 */
internal fun TextView.setupLocateLabel(
    visible: Boolean,
    onClick: () -> Unit,
) {
    if (visible) {
        val clickSpannable =
            ClickableSpannableString(context.getString(R.string.label_locate)) { onClick() }
        text = clickSpannable
        isVisible = true
        movementMethod = LinkMovementMethod.getInstance()
    } else {
        isVisible = false
    }
}
