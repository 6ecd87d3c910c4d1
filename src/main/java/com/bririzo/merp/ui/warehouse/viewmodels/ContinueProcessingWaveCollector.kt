/*
 * Publishes every state of the wave's operation items to the view model. On success it also caches
 * the initial stock picking items under the wave's id, after the state has been set.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

class ContinueProcessingWaveCollector(
    private val viewModel: PickingWaveDetailsViewModel,
    private val wave: StockPickingWave
) :
    FlowCollector<UiState<PickingWaveOperationItems>> {

    override suspend fun emit(value: UiState<PickingWaveOperationItems>) {
        viewModel._pickingWaveOperationItems.value = value
        if (value is UiState.Success) {
            CacheService.cacheInitialStockPickingItems(
                wave.id,
                value.value.initialStockPickingItems
            )
        }
    }
}
