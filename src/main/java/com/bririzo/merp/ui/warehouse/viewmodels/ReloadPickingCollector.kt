/*
 * Stores every reloaded item state in the view model's _stockPickingItemsData, then runs the
 * optional onReload callback after each state, whether Loading, Error or Success.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

class ReloadPickingCollector(
    private val model: StockPickingDetailsViewModel,
    private val onReload: (() -> Unit)?,
) : FlowCollector<UiState<StockPickingItemsData>> {
    override suspend fun emit(value: UiState<StockPickingItemsData>) {
        model._stockPickingItemsData.value = value
        onReload?.invoke()
    }
}
