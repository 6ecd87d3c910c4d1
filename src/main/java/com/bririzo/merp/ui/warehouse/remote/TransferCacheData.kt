/*
 * Bundles data loaded for one transfer, such as product variants, initial picking id pairs, pack
 * operations, stock moves, units, lots and a scan snapshot. Every field defaults to null, so an
 * instance can be built from any subset.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.ui.warehouse.util.filterByIds
import com.bririzo.merp.remote.dto.response.model.ErpIdPair

data class TransferCacheData(
    val productVariants: List<ProductVariant>? = null,
    val initialStockPickingItems: List<ErpIdPair>? = null,
    val packOperations: List<PackOperation>? = null,
    val stockMoves: List<StockMove>? = null,
    val uoms: List<UnitOfMeasure>? = null,
    val lots: List<StockProductionLot>? = null,
    val pickingScanSnapshot: PickingScanSnapshot? = null
) {
    /**
     * Returns null when packOperations is null; otherwise returns whatever filterByIds gives for
     * the ids, even when the list is empty.
     */
    fun filterPackOperationsByIds(ids: List<ErpId>): List<PackOperation>? {
        return packOperations?.filterByIds(ids)
    }
}
