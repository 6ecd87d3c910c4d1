/*
 * One detected barcode with its label text, source box, format and drawing color.
 */
package com.bririzo.merp.ui.warehouse.views

import android.graphics.Rect

data class BarcodeItem(
    val barcode: String,
    val displayValue: String,
    val boundingBox: Rect,
    val format: Int,
    val color: Int
)
