/*
 * Draws one piece of text centred in the drawable's bounds, at the largest size that fits both
 * width and height. Each draw first recomputes the text size from the current bounds and then
 * draws.
 */
package com.bririzo.merp.ui.warehouse.views

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import kotlin.math.min

class TextDrawable @JvmOverloads constructor(private val text: CharSequence, private val textColor: Int = Color.WHITE) : Drawable() {
    private val paint:Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        .apply {
            color = textColor
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
        }

    override fun draw(canvas: Canvas) {
        calculateTextSize()
        // The baseline sits below the centre by half of (descent + ascent). Ascent is negative, so
        // the glyphs end up vertically centred.
        canvas.drawText(text, 0, text.length, bounds.centerX().toFloat(), bounds.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = paint.alpha

    private fun calculateTextSize() {
        paint.textSize = 1_000_000f
        val textRect = Rect()
        paint.getTextBounds(text.toString(), 0, text.length, textRect)
        // The text is measured at a huge size so the ratios keep precision. For example, 200 x 100
        // bounds and a measured text of 4,000,000 x 1,000,000 give hRatio 50 and vRatio 100, so
        // min picks 50.
        val hRatio = 1_000_000f * bounds.width() / textRect.width()
        val vRatio = 1_000_000f * bounds.height() / textRect.height()
        paint.textSize = min(hRatio, vRatio)
    }
}
