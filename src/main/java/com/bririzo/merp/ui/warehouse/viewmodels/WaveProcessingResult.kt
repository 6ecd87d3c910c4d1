package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * Null product, picking or pack operation ids mean none came with this result.
 */
data class WaveProcessingResult(
    val product: ErpRecord?,
    val picking: ErpRecord?,
    val packOperationIds: Set<Long>?,
    val wasSplitted: Boolean,
    val wasSkipped: Boolean,
    val pickingWasChanged: Boolean,
    val numpadCameraWasVisible: Boolean
)
