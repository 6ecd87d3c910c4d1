package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model

import com.bririzo.merp.remote.dto.response.model.ErpId

/** A reference to a barcode or vendor record, resolved to its owning product via ID. */
data class SnapshotCode(
    val id: ErpId,
    val code: String,
)
