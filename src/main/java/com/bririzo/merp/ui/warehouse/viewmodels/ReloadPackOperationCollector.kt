/*
 * Turns each state of a pack operation reload into view model effects. The loading state always
 * follows the reload state, an error closes the screen, and a success reprocesses the operation
 * for the given product.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the reloaded pack operation for [WarehouseTransferViewModel.reloadPackOperation].
 */
internal class ReloadPackOperationCollector<T>(
    private val viewModel: WarehouseTransferViewModel,
    private val product: ProductVariant
) : FlowCollector<UiState<PackOperation>> {
    override suspend fun emit(uiState: UiState<PackOperation>) {
        // This is emitted before the branch, so every state, including loading, updates
        // _loadingState.
        viewModel._loadingState.emit(uiState.asLoadingState())
        when(uiState) {
            is UiState.Error -> {
                viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishActivity())
            }
            is UiState.Success -> {
                // The single reloaded operation is wrapped in a one-element list for
                // processPackOperations.
                viewModel.processPackOperations(listOf(uiState.value), product)
            }
            else -> {}
        }
    }
}
