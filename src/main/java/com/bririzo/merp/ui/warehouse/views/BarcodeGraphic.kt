/*
 * Draws one detected barcode on the overlay as a stroked box in the item's color, with one filled
 * label above it for each line of the display value. Each draw recomputes the box in view
 * coordinates and keeps it in rect. containsPoint reads rect for hit-tests, so a touch matches
 * wherever the graphic was last drawn.
 */
package com.bririzo.merp.ui.warehouse.views

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

class BarcodeGraphic(cameraGraphicOverlay: CameraGraphicOverlay, val barcodeItem: BarcodeItem) :
    Graphic(cameraGraphicOverlay) {

    private val rectPaint: Paint = Paint().apply {
        color = barcodeItem.color
        style = Paint.Style.STROKE
        strokeWidth = STROKE_WIDTH
    }
    private val barcodePaint: Paint = Paint().apply {
        color = TEXT_COLOR
        textSize = TEXT_SIZE
    }
    private val labelPaint: Paint = Paint().apply {
        color = barcodeItem.color
        style = Paint.Style.FILL
    }
    /**
     * Until the first draw this holds the untranslated bounding box, so hit-tests made before then
     * use those coordinates.
     */
    private val rect = RectF(barcodeItem.boundingBox)

    override fun containsPoint(x: Float, y: Float): Boolean {
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom
    }

    override fun draw(canvas: Canvas) {
        rect.set(barcodeItem.boundingBox)
        val left = translateX(rect.left)
        val right = translateX(rect.right)
        // Sorting the two translated x values keeps left <= right even if translateX reverses
        // horizontal order.
        rect.left = min(left, right)
        rect.right = max(left, right)
        rect.top = translateY(rect.top)
        rect.bottom = translateY(rect.bottom)
        canvas.drawRect(rect, rectPaint)

        // Each line of the display value gets its own label, stacked upwards from the box, last line lowest
        var yLabelOffset = 0
        val labelRect = RectF()
        var remaining = barcodeItem.displayValue

        var index = remaining.lastIndexOf('\n')
        while (index != -1) {
            val line = remaining.substring(index + 1)

            val lineWidth = barcodePaint.measureText(line)
            // Each label band is TEXT_SIZE + 2 * STROKE_WIDTH = 42 tall and 12 wider than its
            // text. For "A\nB", B fills rect.top-42 to rect.top and A the band above that.
            labelRect.set(rect.left - 4f, rect.top - ++yLabelOffset * (TEXT_SIZE + 2 * STROKE_WIDTH), rect.left + lineWidth + 8f, rect.top - (yLabelOffset - 1) * (TEXT_SIZE + 2 * STROKE_WIDTH))
            canvas.drawRect(labelRect, labelPaint)

            canvas.drawText(line, rect.left, rect.top - 4f - (yLabelOffset - 1) * (TEXT_SIZE + 2 * STROKE_WIDTH), barcodePaint)

            remaining = remaining.substring(0, index)
            index = remaining.lastIndexOf('\n')
        }

        // The text before the first newline, or the whole value when there is none, becomes the
        // topmost label. An empty value still draws an empty 12-wide box.
        val lineWidth = barcodePaint.measureText(remaining)
        labelRect.set(rect.left - 4f, rect.top - ++yLabelOffset * (TEXT_SIZE + 2 * STROKE_WIDTH), rect.left + lineWidth + 8f, rect.top - (yLabelOffset - 1) * (TEXT_SIZE + 2 * STROKE_WIDTH))
        canvas.drawRect(labelRect, labelPaint)

        canvas.drawText(remaining, rect.left, rect.top - 4f - (yLabelOffset - 1) * (TEXT_SIZE + 2 * STROKE_WIDTH), barcodePaint)
    }

    companion object {
        private const val TEXT_SIZE = 34f
        private const val STROKE_WIDTH = 4f
        private const val TEXT_COLOR = Color.BLACK
    }
}
