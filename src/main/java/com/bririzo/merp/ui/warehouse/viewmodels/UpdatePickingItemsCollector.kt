/*
 * Collector that writes each emitted state into the view model's _stockPickingItemsData, so the
 * latest emission replaces any earlier one.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class UpdatePickingItemsCollector(
    private val viewModel: StockPickingDetailsViewModel
) : FlowCollector<UiState<StockPickingItemsData>> {
    override suspend fun emit(value: UiState<StockPickingItemsData>) {
        viewModel._stockPickingItemsData.update { value }
    }
}
