/*
 * Barcode view whose framing rectangle is the overlap of container and surface, moved inward by
 * four adjustable margins.
 */
package com.bririzo.merp.ui.warehouse.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import com.journeyapps.barcodescanner.BarcodeView

class RegularBarcodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BarcodeView(context, attrs, defStyleAttr) {

    var frameRectMarginTop: Int = 0

    var frameRectMarginBottom: Int = 0

    var frameRectMarginLeft: Int = 0

    var frameRectMarginRight: Int = 0

    /**
     * Uses the default rect when either bound is missing. The margins are read on each call. When
     * the rects do not overlap, intersect leaves the copy equal to container before the margins
     * apply.
     */
    override fun calculateFramingRect(container: Rect?, surface: Rect?): Rect {
        return if (container == null || surface == null) {
            super.calculateFramingRect(container, surface)
        } else {
            val intersection = Rect(container)
            intersection.intersect(surface)
            with(intersection) {
                left += frameRectMarginLeft
                top += frameRectMarginTop
                right -= frameRectMarginRight
                bottom -= frameRectMarginBottom
            }
            intersection
        }
    }
}
