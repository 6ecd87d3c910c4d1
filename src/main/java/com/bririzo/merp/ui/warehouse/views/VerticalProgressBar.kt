/*
 * Draws a vertical bar inside a rounded outline, filled from the bottom in proportion to progress
 * between min and max. Attributes from XML set the starting values in init, and each property
 * setter schedules a redraw. onSizeChanged derives the outline rectangle and a matching rounded
 * clip path from the size, stroke width and corner radius. onDraw then strokes the outline, clips
 * to that path and fills the bottom share of the rectangle.
 */
package com.bririzo.merp.ui.warehouse.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import com.bririzo.merp.R

class VerticalProgressBar @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0,
                                                    defStyleRes: Int = 0) : View(context, attrs, defStyleAttr, defStyleRes) {
    var max: Float = 100f
        set(value) {
            field = value
            postInvalidate()
        }

    var min: Float = 0f
        set(value) {
            field = value
            postInvalidate()
        }

    var progress: Float = 0f
        set(value) {
            field = value
            postInvalidate()
        }

    @ColorInt
    var strokeColor: Int = Color.BLUE
        set(value) {
            field = value
            postInvalidate()
        }

    @ColorInt
    var progressColor: Int = Color.BLUE
        set(value) {
            field = value
            postInvalidate()
        }

    @Dimension
    var strokeWidth: Float = 0f
        set(value) {
            field = value
            postInvalidate()
        }

    var cornerRadius:Float = 0f
        set(value) {
            field = value
            postInvalidate()
        }

    private val clipPath: Path = Path()

    init {
        // Styled attributes are read only when the view is built from XML; otherwise the property
        // defaults stay.
        val a: TypedArray? = if (attrs == null) null else context.theme?.obtainStyledAttributes(
            attrs,
            R.styleable.VerticalProgressBar,
            defStyleAttr,
            defStyleRes
        )

        a?.apply {
            min = getFloat(R.styleable.VerticalProgressBar_minProgress, 0f)
            max = getFloat(R.styleable.VerticalProgressBar_maxProgress, 100f)
            progress = getFloat(R.styleable.VerticalProgressBar_progress, 0f)
            progressColor = getColor(R.styleable.VerticalProgressBar_progressColor, Color.BLUE)
            strokeColor = getColor(R.styleable.VerticalProgressBar_strokeColor, Color.BLUE)
            strokeWidth = getDimensionPixelSize(R.styleable.VerticalProgressBar_strokeWidth, 0).toFloat()
            cornerRadius = getDimensionPixelSize(R.styleable.VerticalProgressBar_cornerRadius, 0).toFloat()

            // The typed array goes back to the shared pool and must not be read after this.
            recycle()
        }
    }

    // Paints are created after the attributes have been applied
    private val strokePaint:Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        .apply {
            color = strokeColor
            style = Paint.Style.STROKE
            // The label selects the view's stroke width; unqualified inside apply, the name would
            // resolve to the Paint's own property.
            strokeWidth = this@VerticalProgressBar.strokeWidth
        }
    private val paint:Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        .apply{
            color = progressColor
            style = Paint.Style.FILL
        }
    private val backgroundRect:RectF = RectF()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val halfStroke = strokeWidth / 2f
        // Insetting by half the stroke keeps the outline, which is stroked centred on the
        // rectangle edge, inside the view; for example, w = 100 and stroke 4 give left 2 and right
        // 98.
        backgroundRect.set(halfStroke, halfStroke, (w - halfStroke), (h - halfStroke))
        clipPath.reset()
        clipPath.addRoundRect(backgroundRect, cornerRadius, cornerRadius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Paints are refreshed from the properties on every draw because the setters only request
        // a redraw.
        strokePaint.color = strokeColor
        strokePaint.strokeWidth = strokeWidth
        paint.color = progressColor
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, strokePaint)
        // Clipping to the rounded path keeps the fill's corners inside the outline.
        canvas.clipPath(clipPath)

        // coerceIn throws if min exceeds max; progress outside the range draws as an empty or full
        // bar.
        val value = progress.coerceIn(min, max)
        // Fill height is the clamped fraction of the rectangle height: min 0, max 100, progress 25
        // and a 200 px rectangle give 50 px.
        val height = (backgroundRect.height() * (value - min) / (max - min))
        // The fill spans from the rectangle bottom up by the computed height, so the bar grows
        // upward.
        canvas.drawRoundRect(backgroundRect.left, backgroundRect.bottom - height, backgroundRect.right, backgroundRect.bottom, cornerRadius, cornerRadius, paint)
    }
}
