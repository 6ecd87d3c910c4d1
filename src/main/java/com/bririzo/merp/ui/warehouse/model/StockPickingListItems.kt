/*
 * Splits adapter list items into operations still to pick and completed ones; both default to
 * empty.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter

data class StockPickingListItems(
    val operationsToPick: List<StockMoveAdapter.ListItem> = emptyList(),
    val completeOperations: List<StockMoveAdapter.ListItem> = emptyList()
)
