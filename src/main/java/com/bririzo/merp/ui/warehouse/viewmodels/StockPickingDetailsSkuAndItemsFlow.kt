/*
 * Converts item load states into SKU-and-items states: successes go through the view model's
 * calculation over to-pick and completed operations, and other states pass through as they are.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.SkuAndItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StockPickingDetailsSkuAndItemsFlow(
    private val source: Flow<UiState<StockPickingItemsData>>,
    private val viewModel: StockPickingDetailsViewModel
) : Flow<UiState<SkuAndItemsData>> {

    override suspend fun collect(collector: FlowCollector<UiState<SkuAndItemsData>>) {
        source.collect { state ->
             val skuAndItems = if(state is UiState.Success) {
                UiState.Success(
                    viewModel.calculateSkuAndItems(
                        state.value.stockPickingListItems.operationsToPick,
                        state.value.stockPickingListItems.completeOperations
                    )
                )
            } else {
                // Other states are re-emitted as the same object; the generic cast is unchecked
                // after erasure, so it cannot fail here.
                state as UiState<SkuAndItemsData>
            }
            collector.emit(skuAndItems)
        }
    }
}
