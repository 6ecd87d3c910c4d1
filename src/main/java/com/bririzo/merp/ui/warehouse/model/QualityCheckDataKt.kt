@file:JvmName("QualityCheckDataKt")

package com.bririzo.merp.ui.warehouse.model

import android.graphics.Bitmap

/**
 * Returns null, not a partial object, when the check has no id or no quality state.
 */
fun QualityCheck.toQualityCheckData(picture: Bitmap? = null): QualityCheckData? {
    val id = id ?: return null
    val name = displayName
    val title = title
    val note = note
    // A missing additional note becomes an empty string, while note stays nullable.
    val additionalNote = additionalNote ?: ""
    val product = product
    val processed = qualityState ?: return null
    val measureUnit = normUnit
    val testType = testType
    return QualityCheckData(
        id,
        name,
        title,
        note,
        additionalNote,
        product,
        processed != QualityCheck.QualityState.TODO,
        measureUnit,
        this.measure,
        picture,
        testType
    )
}
