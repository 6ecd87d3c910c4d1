package com.bririzo.merp.ui.warehouse.views

import android.graphics.Canvas

/** A single graphic to be updated and drawn within the overlay layer. */
abstract class Graphic(private val cameraGraphicOverlay: CameraGraphicOverlay) {
    /**
     * Draw the graphic on the supplied canvas. Use the cameraGraphicOverlay's transformation
     * functions to properly scale coordinates from the preview to the view.
     */
    abstract fun draw(canvas: Canvas)

    /** Adjusts the supplied value from the image scale to the view scale.  */
    private fun scale(imagePixel: Float): Float {
        // Image pixels are multiplied by the overlay's scaleFactor.
        return imagePixel * cameraGraphicOverlay.scaleFactor
    }

    /**
     * Adjusts the x coordinate from the image's coordinate system to the view coordinate system.
     */
    protected fun translateX(x: Float): Float {
        // The offset is subtracted after scaling, so it is in view pixels. E.g. x=10,
        // scaleFactor=2, offset=5 gives 15.
        return scale(x) - cameraGraphicOverlay.postScaleWidthOffset
    }

    /**
     * Adjusts the y coordinate from the image's coordinate system to the view coordinate system.
     */
    protected fun translateY(y: Float): Float {
        return scale(y) - cameraGraphicOverlay.postScaleHeightOffset
    }

    /**
     * Returns true if the supplied coordinates are within this graphic. The default implementation
     * returns false.
     */
    open fun containsPoint(x: Float, y: Float): Boolean {
        return false
    }
}
