package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load

import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.SnapshotCode

/** Typed records read from one scope. */
data class SnapshotRecords(
    val products: List<ProductVariant>,
    val lots: List<StockProductionLot>,
    val locations: List<StockLocation>,
    val packages: List<StockQuantPackage>,
    val barcodes: List<SnapshotCode>,
    val vendors: List<SnapshotCode>,
)
