/*
 * Scales a screen size down to fit within 1280 on the long edge and 720 on the short edge, keeping
 * the aspect ratio and never upscaling. Each dimension is made even and at least 2.
 */
@file:JvmName("ScreenRecorderKt")

package com.bririzo.merp.util

import kotlin.math.roundToInt

const val TARGET_LONG_EDGE_PX = 1280

const val TARGET_SHORT_EDGE_PX = 720

internal fun computeScaledRecordingSize(
    widthPx: Int,
    heightPx: Int,
    densityDpi: Int,
): RecordingSize {
    // A non-positive width or height falls back to 1280x720 landscape.
    if (widthPx <= 0 || heightPx <= 0) {
        return RecordingSize(1280, 720, densityDpi)
    }

    val longEdge = maxOf(widthPx, heightPx)
    val shortEdge = minOf(widthPx, heightPx)

    val scaleLong = TARGET_LONG_EDGE_PX.toDouble() / longEdge
    val scaleShort = TARGET_SHORT_EDGE_PX.toDouble() / shortEdge
    // For 1080x2400, scaleLong is about 0.533 and scaleShort about 0.667, so the result is
    // 576x1280.
    val scale = minOf(1.0, scaleLong, scaleShort)

    // Round down to even dimensions.
    val roundedWidth = (widthPx * scale).roundToInt() and 1.inv()
    // Clearing bit 0 lowers an odd rounded value by one, for example 577 becomes 576.
    val roundedHeight = (heightPx * scale).roundToInt() and 1.inv()

    return RecordingSize(
        width = maxOf(roundedWidth, 2),
        height = maxOf(roundedHeight, 2),
        densityDpi = densityDpi,
    )
}
