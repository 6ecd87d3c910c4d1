/*
 * Exposes a flow of item-data states as a flow of list-item states; each collect call collects the
 * source anew through a SpecialMapCollector that converts every state.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpecialMapFlow(
    private val source: Flow<UiState<StockPickingItemsData>>
) : Flow<UiState<StockPickingListItems>> {
    override suspend fun collect(collector: FlowCollector<UiState<StockPickingListItems>>) {
        source.collect(SpecialMapCollector(collector))
    }
}
