/*
 * Maps one upstream result to the flow that should follow it, and fits any step that takes a
 * suspend function from a value to a flow; a value that is not a success is wrapped as a one-item
 * flow unchanged.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class ConfirmDraftWaveFlow(
    private val wave: StockPickingWave,
    private val viewModel: PickingWaveDetailsViewModel
) : suspend (Any) -> Flow<Any> {
    override suspend fun invoke(p1: Any): Flow<Any> = when (p1){
        is UiState.Success<*> -> {
            // Only a wave still in draft is confirmed, using the view model's waveId rather than
            // an id from wave; any other state re-emits the wave captured at construction as a
            // success.
            if (wave.state == StockPickingWaveState.DRAFT) {
                viewModel.confirmStockPickingWaveUseCase(viewModel.waveId)
            } else {
                flowOf(UiState.Success(wave))
            }
        }
        else -> flowOf(p1)
    }

}
