/*
 * A SpannableString whose entire text is one clickable span that forwards clicks to the given
 * function. A second constructor accepts a Java Consumer.
 */
package com.bririzo.merp.ui.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import java.util.function.Consumer

class ClickableSpannableString(text: String, private val onClick: (View) -> Unit) : SpannableString(text) {

    private val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick.invoke(widget)
        }
    }

    init {
        // The span covers 0 to length exclusive at both ends, so text inserted at either edge is
        // not clickable.
        setSpan(clickableSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    constructor(text: String, onClick: Consumer<View>) : this(text, onClick::accept)
}
