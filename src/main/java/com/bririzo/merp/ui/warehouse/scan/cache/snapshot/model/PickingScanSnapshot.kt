package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage

/**
 * A point-in-time, fully in-memory copy of every record a scan-to-reserve picking screen can
 * resolve a barcode against: products, lots, locations, packages, and their barcode/vendor pref
 * records. See [com.bririzo.merp.ui.warehouse.scan.cache.snapshot.resolve.PickingScanResolver].
 */
data class PickingScanSnapshot(
    val scopeId: ErpId,
    val products: List<ProductVariant>,
    val lots: List<StockProductionLot>,
    val locations: List<StockLocation>,
    val packages: List<StockQuantPackage>,
    val barcodes: List<SnapshotCode>,
    val vendors: List<SnapshotCode>,
    val loadedAt: Long,
)
