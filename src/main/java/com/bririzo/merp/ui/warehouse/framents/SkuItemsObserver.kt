/*
 * Collects the view model's skuAndItemsData flow, unwraps each successful state and passes its
 * data to SkuItemsCollector, which updates the fragment's card; observe suspends for as long as
 * that collection runs.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.model.SkuAndItemsData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

internal class SkuItemsObserver(
    private val fragment: StockPickingDetailsFragment
) {
    suspend fun observe() {
        // Only successful states reach the card; their payload is unwrapped first
        fragment.viewModel.skuAndItemsData
            .filterIsInstance<UiState.Success<SkuAndItemsData>>()
            .map { it.data }
            .collect(SkuItemsCollector(fragment))
    }
}
