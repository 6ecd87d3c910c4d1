/*
 * Starts a batch transfer: an item without a responsible first runs the wave-responsible update
 * and starts with the id it returns, otherwise it starts at once with its own id.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.framents.BatchListScreenAction
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import com.bririzo.merp.util.collectUiState

internal class StartBatchJob(private val viewModel: BatchListViewModel, private val item: BatchPickingItem) {
    suspend fun run() {
        // Null and empty responsible are treated alike.
        if (item.responsible.isNullOrEmpty()) {
            val flow = viewModel.updateWaveResponsibleUseCase.invoke(item.id)
            collectUiState(
                flow = flow,
                loadingState = viewModel._loadingState,
                collector = StartBatchCollector(viewModel, item),
            )
        } else {
            viewModel._batchListScreenAction.emit(
                BatchListScreenAction.StartTransfer(item.id, item.state),
            )
        }
    }
}
