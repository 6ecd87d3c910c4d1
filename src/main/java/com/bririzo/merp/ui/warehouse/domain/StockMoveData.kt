/*
 * Bundles a stock move with the lookup lists, lot, packaging, units of measure and locations used
 * alongside it, and derives the initial demand from the move itself.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure

/**
 * Each property is set once at construction; the nullable ones may be null, while the move, the
 * decimal flag and the post-load option are always present.
 */
data class StockMoveData(
    val stockMove: StockMove,
    val initialStockPickingItemsSource: List<ErpIdPair>?,
    val initialStockPickingItemsDestination: List<ErpIdPair>?,
    val initialStockPickingItemsProduct: List<ErpIdPair>?,
    val currentLot: StockProductionLot?,
    val erpLotPair: ErpIdPair?,
    val productPackaging: ProductPackaging?,
    val isDecimalEnabled: Boolean,
    val packOperationUom: UnitOfMeasure?,
    val currentUom: UnitOfMeasure?,
    val productUom: UnitOfMeasure?,
    val packagingUom: UnitOfMeasure?,
    val initialSourceLocation: ErpRecord?,
    val postLoadUomOption: PostLoadUomOption,
    val collectedSerialNumber: List<PackOperation>?,
    val sourceLocation: StockLocation?
) {
    /**
     * This is read from stockMove.productUomQty on each access rather than stored, so it always
     * matches the wrapped move; it is a Float quantity, not a UnitOfMeasure.
     */
    val initialDemandUom: Float
        get() = stockMove.productUomQty
}
