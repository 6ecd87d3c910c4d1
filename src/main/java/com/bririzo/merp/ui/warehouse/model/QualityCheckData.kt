/*
 * Holds a quality check in view-ready form: its id, texts, product, a processed flag, measurement,
 * optional picture, test type and an optional context map.
 */
package com.bririzo.merp.ui.warehouse.model

import android.graphics.Bitmap

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair

data class QualityCheckData(
    val id: ErpId,
    val name: String?,
    val title: String?,
    val note: String?,
    val additionalNote: String?,
    val product: ErpIdPair?,
    val processed: Boolean,
    val measureUnit: String?,
    val measure: Float,
    val picture: Bitmap?,
    val testType: TestType?,
    val qualityCheckContext: Map<String, Any>? = null
)
