/*
 * Copies a reloaded pack operation into the shared packOperation object in place. It then
 * increments the view model's line revision so that observers can see the change.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collects the reloaded line for [WarehouseTransferViewModel.refreshLineAfterForeignContribution],
 * merges it into [packOperation] and bumps the line revision.
 */
internal class RefreshLineAfterForeignContributionCollector<T>(
    private val packOperation: PackOperation,
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<UiState<PackOperation>> {
    override suspend fun emit(uiState: UiState<PackOperation>) {
        // Loading and error states are ignored, so the line and its revision stay unchanged until
        // a success arrives.
        if (uiState is UiState.Success) {
            val fresh = uiState.value
            packOperation.putAll(fresh)
            viewModel._lineRevision.update { it + 1 }
        }
    }
}
