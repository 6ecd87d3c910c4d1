/*
 * Bundles a picking's pack operations, stock moves and their split list items, each defaulting to
 * empty.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

data class StockPickingItemsData(
    val packOperations: List<ErpRecord> = emptyList(),
    val stockMoves: List<StockMove> = emptyList(),
    val stockPickingListItems: StockPickingListItems = StockPickingListItems()
)
