/*
 * From a list of pickings, takes the first one that StockPicking.isReady accepts. It then loads
 * that picking's pack operations, and PickingOperationsCollector checks them against it.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.collectUiState
import kotlinx.coroutines.flow.FlowCollector

internal class PickingsByGroupCollector(
    private val viewModel: PackingProcessingViewModel,
) : FlowCollector<List<StockPicking>> {
    override suspend fun emit(value: List<StockPicking>) {
        val picking = value.firstOrNull { StockPicking.isReady(it) }
        // If no picking is ready, nothing is loaded and no operation check runs.
        if (picking != null) {
            collectUiState(
                viewModel.getPackOperationsUseCase(picking.id),
                viewModel._loadingState,
                PickingOperationsCollector(
                    viewModel, picking
                )
            )
        }
    }
}
