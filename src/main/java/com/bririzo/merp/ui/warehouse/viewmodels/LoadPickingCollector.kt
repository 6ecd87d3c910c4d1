/*
 * Handles each state of a picking load. Every state is first mirrored into the view model's
 * loading state. A success hands the loaded record to applyStockPicking, along with the stored
 * assign flag and callbacks, and an error runs the optional error callback.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState
import kotlinx.coroutines.flow.FlowCollector

internal class LoadPickingCollector(
    private val viewModel: PackingProcessingViewModel,
    private val checkAssign: Boolean,
    private val onError: Runnable?,
    private val finishAction: Runnable,
) : FlowCollector<UiState<out StockPicking>> {
    override suspend fun emit(state: UiState<out StockPicking>) {
        viewModel._loadingState.emit(state.asLoadingState())
        when (state) {
            is UiState.Success -> {
                viewModel.applyStockPicking(state.value as ErpRecord, checkAssign, onError, finishAction)
            }
            is UiState.Error -> {
                onError?.run()
            }
            else -> {}
        }
    }
}
