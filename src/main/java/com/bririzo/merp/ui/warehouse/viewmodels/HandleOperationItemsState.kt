/*
 * Publishes each operation items state to the view model and, on success, caches the wave's
 * initial stock picking items under the wave id.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.util.UiState

private fun PickingWaveDetailsViewModel.handleOperationItemsState(
    state: UiState<PickingWaveOperationItems>,
    wave: StockPickingWave
) {
    // Non-success states are stored too, replacing any earlier value.
    _pickingWaveOperationItems.value = state
    if (state is UiState.Success) {
        // Cache the initial stock picking items once they succeed
        CacheService.cacheInitialStockPickingItems(wave.id, state.value.initialStockPickingItems)
    }
}
