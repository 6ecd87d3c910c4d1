/*
 * Reacts to each reload of a wave's pickings after the user finishes processing it, publishing
 * every state to the view model and letting only a successful load choose the next step. If
 * pickings still need work, the screen gets a toast and the data is reloaded. Otherwise a wave
 * already in the done state gets its finish message and done notification. Any other wave first
 * goes through the assigned-user check, then continues loading with the wave.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.launch

class FinishWaveCollector(
    private val viewModel: PickingWaveDetailsViewModel,
    private val wave: StockPickingWave
) :  FlowCollector<UiState<PickingWaveStockPickingsData>> {
    override suspend fun emit(value: UiState<PickingWaveStockPickingsData>) {
        // Published before the success check so that loading and error states still reach the
        // screen.
        viewModel._pickingWaveStockPickingsData.value = value

        if (value !is UiState.Success) return

        // Pickings that still have work left to be processed
        val availableStockPickings = value.value.stockPickings.filter {
            it.state == StockPickingState.ASSIGNED ||
                    it.state == StockPickingState.PARTIALLY_AVAILABLE ||
                    it.state == StockPickingState.CONFIRMED
        }

        if (availableStockPickings.isNotEmpty()) {
            // The toast runs in its own coroutine, so reloadData is called without waiting for the
            // toast to be emitted.
            viewModel.viewModelScope.launch {
                viewModel._pickingWaveDetailsScreenAction.emit(
                    PickingWaveDetailsScreenAction.ShowToast(R.string.wave_processing_complete)
                )
            }
            viewModel.reloadData()

            return
        }

        // Reached only when no picking is assigned, partially available or confirmed, and that
        // includes an empty picking list.
        if (wave.state == StockPickingWaveState.DONE) {
            showFinishMessage(viewModel, wave)
            viewModel.viewModelScope.launch {
                notifyWaveDone(viewModel) 
            }
        } else {
            // Collected through collectUiState so that the view model's loading state follows the
            // assigned-user check and the flow that comes after it.
            viewModel.viewModelScope.launch {
                viewModel.checkAssignedUser()
                    .flatMapConcat(assignedUserTransform(viewModel))
                    .collectUiState(
                        loadingState = viewModel._loadingState,
                        collector = pickingWaveLoadingCollector(viewModel, wave)
                    )
            }
        }
    }
}

internal fun showFinishMessage(viewModel: PickingWaveDetailsViewModel, wave: StockPickingWave) {
    viewModel.viewModelScope.launch {
        viewModel._pickingWaveDetailsScreenAction.emit(
            PickingWaveDetailsScreenAction.ShowToast(
                when(viewModel.listType) {
                    ListType.PICKING_WAVE -> { R.string.wave_picking_processing_done }
                    ListType.CLUSTER_PICKING -> { R.string.cluster_processing_done }
                    else -> { R.string.wave_processing_done }
                },
                arrayOf(wave.name))
        )
    }
}
