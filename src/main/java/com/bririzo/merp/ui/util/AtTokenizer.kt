/*
 * Lets a MultiAutoCompleteTextView complete words that start with @ or #. The token runs from the
 * marker to the next space, and each chosen completion gets a trailing space.
 */
package com.bririzo.merp.ui.util

import android.widget.MultiAutoCompleteTextView

class AtTokenizer : MultiAutoCompleteTextView.Tokenizer {
    override fun findTokenStart(text: CharSequence, cursor: Int): Int {
        var start = cursor
        while (start > 0 && !(text[start - 1] == '@' || text[start - 1] == '#')) {
            start--
        }

        // The returned start includes the marker. For "hi @jo" with the cursor at 6, the loop
        // stops at 4 and 3 is returned. With no marker the cursor itself is returned, so nothing
        // is completed.
        return if (start >= 1 && (text[start - 1] == '@' || text[start - 1] == '#')) {
            start - 1
        } else {
            cursor
        }
    }

    override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
        var end = cursor
        // Keep moving right until we find a space
        while (end < text.length && text[end] != ' ') {
            end++
        }
        return end
    }

    override fun terminateToken(text: CharSequence): CharSequence {
        // Add a space after the term
        return "$text "
    }
}
