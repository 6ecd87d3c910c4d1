/*
 * Validates the picking attached to a wave processing result. Each state is mirrored into the
 * loading state, and only a success reloads data and marks the wave as started.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

import kotlinx.coroutines.flow.onEach

internal class WaveProcessingValidation(
    private val model: PickingWaveDetailsViewModel,
    private val waveProcessingResult: WaveProcessingResult,
) {
    suspend fun run() {
        // If the picking or its id is null, the method returns before any validation or
        // loading-state update.
        val id = waveProcessingResult.picking?.id ?: return
        model.validateStockPicking(id)
            .onEach { state -> model._loadingState.emit(state.asLoadingState()) }
            .collect { state ->
                if (state is UiState.Success) {
                    model.reloadData()
                    model._isStartWave.value = true
                }
            }
    }
}
