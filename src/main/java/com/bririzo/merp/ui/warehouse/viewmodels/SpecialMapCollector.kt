/*
 * Adapts a collector of list-item states so it can receive item-data states: a Success is rebuilt
 * around its stockPickingListItems, while Loading and Error are passed on as the same objects.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

class SpecialMapCollector(
    private val downstream: FlowCollector<UiState<StockPickingListItems>>
) : FlowCollector<UiState<StockPickingItemsData>> {
    override suspend fun emit(value: UiState<StockPickingItemsData>) {
        // Non-success states hold no item data, so they are cast to the list-item type instead of
        // being rebuilt.
        downstream.emit(
            when (value) {
                is UiState.Success -> UiState.Success(value.data.stockPickingListItems)
                else -> value as UiState<StockPickingListItems>
            }
        )
    }
}
