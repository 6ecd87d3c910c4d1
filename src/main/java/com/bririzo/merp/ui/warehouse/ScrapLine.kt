package com.bririzo.merp.ui.warehouse

import com.bririzo.merp.remote.dto.response.model.ErpId

/** Plain-data snapshot of a single scrap line. */
data class ScrapLine(
    val productId: ErpId,
    val uomId: ErpId?,
    val qty: Float,
    val sourceLocationId: ErpId,
    val lotId: ErpId?,
    val packageId: ErpId?,
    val ownerId: ErpId?,
    val pickingId: ErpId?,
)
