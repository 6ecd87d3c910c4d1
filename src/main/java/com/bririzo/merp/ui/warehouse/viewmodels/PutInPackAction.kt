package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import kotlinx.coroutines.flow.Flow

internal class PutInPackAction(
    private val updatePackageFlow: Flow<UiState<List<Boolean>>>,
    private val viewModel: PackingProcessingViewModel,
) {
    suspend fun run() {
        collectUiState(
            updatePackageFlow,
            viewModel._loadingState,
            PutInPackResultCollector
        )
        // Runs only after the update flow has been collected, so finishing and validation follow
        // the package update.
        viewModel.onPutInPackFinish()
        viewModel._packingProcessingScreenAction.emit(PackingProcessingScreenAction.TryValidateAction)
    }
}
