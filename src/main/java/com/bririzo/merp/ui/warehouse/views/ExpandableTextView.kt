/*
 * Shows text collapsed to at most three lines, ending in an ellipsis and a bold "more" label when
 * longer, and opens a dialog with the whole text on tap. setText keeps the full text but displays
 * only a bounded preview. onMeasure lays that preview out at each new width and, on overflow,
 * swaps in the cut text from collapse and measures again. The dialog lists the full text split by
 * chunkedAtBreaks.
 */
package com.bririzo.merp.ui.warehouse.views

import android.content.Context
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.bririzo.merp.R
import kotlin.math.min

private const val MAX_LINES = 3
private const val MAX_PREVIEW_LENGTH = 1000
private const val MAX_CHUNK_LENGTH = 1000

class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private lateinit var fullText: CharSequence

    private val preview: String
        get() = fullText
            .take(MAX_PREVIEW_LENGTH)
            .toString()
            .replace('\t', ' ')

    /**
     * Width the displayed text was last collapsed for. -1 forces the next onMeasure to redo the
     * collapse, which is why setText resets it even when the width is unchanged.
     */
    private var collapsedForWidth: Int = -1

    init {
        maxLines = MAX_LINES
        setOnClickListener {
            if (fullText.isNotEmpty()) {
                showFull(fullText.toString())
            }
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        fullText = text ?: ""

        collapsedForWidth = -1
        super.setText(preview, type)
    }

    /**
     * Measures the preview at the given width; if it takes more than MAX_LINES lines,
     * the text is manually cut at the last visible line and ends with a "more" label.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val contentWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (contentWidth != collapsedForWidth) {
            collapsedForWidth = contentWidth
            // Restores the uncut preview first, so a new width recollapses from the whole preview
            // rather than from already cut text.
            super.setText(preview, BufferType.NORMAL)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            val measuredLayout = layout
            // With no layout, or three lines or fewer, the measurement just made stands.
            if (measuredLayout == null || measuredLayout.lineCount <= MAX_LINES) {
                return
            }
            super.setText(
                collapse(measuredLayout),
                BufferType.NORMAL
            )
        }

        // Reached for an unchanged width, or after the collapsed text was swapped in and must be
        // measured again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Keeps the first two lines whole and cuts the third so that its kept part plus the suffix
     * fits the layout width.
     */
    private fun collapse(layout: Layout): CharSequence {
        val ellipsisAndMore = SpannableStringBuilder()
            .append("... ")
            .apply {
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    length,
                    append(context.getString(R.string.label_more))
                        .length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            .let { SpannedString(it) }

        val text = layout.text

        val lastLineStart = layout.getLineStart(MAX_LINES - 1)
        val lastLineEnd = layout.getLineVisibleEnd(MAX_LINES - 1)
        val maxWidth = layout.width - Layout.getDesiredWidth(ellipsisAndMore, paint)

        // breakText counts the characters from the last line's start that fit in maxWidth. Adding
        // lastLineStart turns that count into an index in text.
        val remainderEndIndex =
            lastLineStart + paint.breakText(
                text,
                lastLineStart,
                lastLineEnd,
                true,
                maxWidth,
                null
            )
        val finalEndOfRemainder =
            if (remainderEndIndex < lastLineEnd) { // further ellipsizing... find last wrap
                val lastWrap = text.lastIndexOf(' ', remainderEndIndex)
                if (lastWrap > lastLineStart) {
                    lastWrap
                } else if (remainderEndIndex > lastLineStart &&
                    text[remainderEndIndex - 1].isHighSurrogate()
                ) {
                    remainderEndIndex - 1
                } else {
                    remainderEndIndex
                }
            } else {
                remainderEndIndex
            }

        return SpannableStringBuilder()
            .append(text.subSequence(0, finalEndOfRemainder).trimEnd())
            .append(ellipsisAndMore)
            .let { SpannedString(it) }
    }

    private fun showFull(text: String) {
        // Each chunk becomes one dialog row. The rows are disabled, so tapping them does nothing.
        val adapter = object : ArrayAdapter<String>(
            context, R.layout.item_dialog_text_line,
            text.chunkedAtBreaks(MAX_CHUNK_LENGTH) // break lines for smoother scrolling
        ) {
            override fun isEnabled(position: Int): Boolean {
                return false // don't highlight on selection
            }
        }

        AlertDialog.Builder(
            context,
            R.style.alertDialogTheme,
        )
            .setAdapter(adapter, null)
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}

/**
 * Splits the string into pieces of at most maxChunkLength characters. Every piece except the last
 * is cut after its last newline, or else after its last whitespace, or else one character short if
 * it ends in a high surrogate. For example, with a newline at index 700, the index advances by 701
 * and the row holds 700 characters. An empty string gives an empty list.
 */
private fun String.chunkedAtBreaks(maxChunkLength: Int): List<String> {
    var currentIndex = 0
    return buildList {
        while (currentIndex < length) {
            val idealChunkEnd = currentIndex + maxChunkLength
            var chunk = substring(currentIndex, min(idealChunkEnd, length))
            if (currentIndex + chunk.length < length) { // continuing beyond current chunk
                val lineBreakIndex = chunk.lastIndexOf('\n')
                    .takeIf { it > 0 }
                val spaceIndex = chunk.indexOfLast { it.isWhitespace() }
                    .takeIf { it > 0 }
                val endIndex = lineBreakIndex ?: spaceIndex

                when {
                    endIndex != null ->
                        chunk = chunk.substring(0, endIndex + 1)

                    chunk.last().isHighSurrogate() -> // Unicode support
                        chunk = chunk.dropLast(1)
                }
            }
            // Advances past the break character itself, so the newline dropped from the row does
            // not start the next one.
            currentIndex += chunk.length
            add(chunk.removeSuffix("\n"))
        }
    }
}
