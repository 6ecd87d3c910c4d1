package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState
import com.bririzo.merp.util.getOrNull

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the reloaded picking for [WarehouseTransferViewModel.reloadPicking].
 */
private class ReloadPickingCollector<T>(
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<UiState<StockPicking>> {
    override suspend fun emit(value: UiState<StockPicking>) {
        viewModel._loadingState.emit(value.asLoadingState())
        // Every state overwrites the picking, including non-success states through getOrNull.
        viewModel._picking.value = value.getOrNull()
    }
}
