/*
 * Validates one stock picking and reacts to its state stream. Every state is mirrored into the
 * loading state. A success reloads data and marks the wave as started, while an error only reloads
 * data.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

import kotlinx.coroutines.flow.onEach

internal class StockPickingValidation(
    private val model: PickingWaveDetailsViewModel,
    private val pickingId: ErpId,
) {
    suspend fun run() {
        model.validateStockPicking(pickingId)
            .onEach { state -> model._loadingState.emit(state.asLoadingState()) }
            .collect { state ->
                when (state) {
                    is UiState.Success -> {
                        model.reloadData()
                        model._isStartWave.value = true
                    }
                    is UiState.Error -> {
                        // An error still reloads data, but the start-wave flag is left unchanged.
                        model.reloadData()
                    }
                    else -> Unit
                }
            }
    }
}
