/*
 * Draws a list of Graphic objects over a camera image and reports which one was tapped. Callers
 * give the source image size through setImageSourceInfo and hand over graphics through
 * submitGraphics. Before drawing, each onDraw rebuilds the scale-and-offset matrix if the image
 * size or layout has changed, then lets every graphic draw itself. A tap is matched against each
 * graphic's own containsPoint.
 */
package com.bririzo.merp.ui.warehouse.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class CameraGraphicOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    private var imageWidth = 0
    private var imageHeight = 0

    val transformationMatrix = Matrix()
    var scaleFactor = 1f
        private set
    /**
     * Layout changes and new image sizes set this flag. It is cleared only after a matrix has been
     * built from nonzero image dimensions, so it stays set while the size is unknown.
     */
    private var needUpdateTransformation = true
    private var graphics: List<Graphic>? = null
    private var overlayGraphicTouchListener: OverlayGraphicTouchListener? = null
    var postScaleWidthOffset = 0f
        private set
    var postScaleHeightOffset = 0f
        private set

    init {
        this.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            needUpdateTransformation = true
        }
    }

    fun clear() {
        graphics = null
        postInvalidate()
    }

    fun submitGraphics(graphics: List<Graphic>) {
        this.graphics = graphics
        postInvalidate()
    }

    fun setImageSourceInfo(imageWidth: Int, imageHeight: Int) {
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        needUpdateTransformation = true
        postInvalidate()
    }

    fun setOnGraphicItemTouchListener(overlayGraphicTouchListener: OverlayGraphicTouchListener?) {
        this.overlayGraphicTouchListener = overlayGraphicTouchListener
    }

    private fun updateTransformationIfNeeded() {
        if (needUpdateTransformation && imageHeight > 0 && imageWidth > 0) {
            val viewAspectRatio = width.toFloat() / height
            val imageAspectRatio = imageWidth.toFloat() / imageHeight

            postScaleHeightOffset = 0f
            postScaleWidthOffset = 0f

            // The image is scaled to fill the view and centered, and the overflow is cropped.
            // Example: a 1080x1920 view (aspect 0.5625) with a 480x640 image (aspect 0.75) takes
            // the else branch. That gives scale 1920/640 = 3 and postScaleWidthOffset = (1440 -
            // 1080)/2 = 180 trimmed from each side.
            if (viewAspectRatio > imageAspectRatio) {
                scaleFactor = width.toFloat() / imageWidth
                postScaleHeightOffset = (width.toFloat() / imageAspectRatio - height) / 2
            } else {
                scaleFactor = height.toFloat() / imageHeight
                postScaleWidthOffset = (height.toFloat() * imageAspectRatio - width) / 2
            }

            transformationMatrix.reset()
            transformationMatrix.setScale(scaleFactor, scaleFactor)
            transformationMatrix.postTranslate(-postScaleWidthOffset, -postScaleHeightOffset)

            needUpdateTransformation = false
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        updateTransformationIfNeeded()

        graphics?.forEach { it.draw(canvas) }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (overlayGraphicTouchListener != null && event != null && event.action == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is checked. The first graphic in list order whose containsPoint
            // matches wins, and the event is consumed.
            val touchedGraphic = graphics?.firstOrNull { it.containsPoint(event.x, event.y) }
            if (touchedGraphic != null) {
                overlayGraphicTouchListener!!.onTouch(touchedGraphic)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    fun interface OverlayGraphicTouchListener {
        fun onTouch(graphic: Graphic)
    }
}
