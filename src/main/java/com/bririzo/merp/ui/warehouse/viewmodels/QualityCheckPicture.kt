/*
 * Chooses the picture to show: the given bitmap if there is one, otherwise the check's stored
 * picture.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.graphics.Bitmap
import com.bririzo.merp.ui.warehouse.model.QualityCheckData

internal suspend fun QualityCheckData.qualityCheckPicture(
    uncompressedBitmap: Bitmap?
): Bitmap? = uncompressedBitmap ?: picture
