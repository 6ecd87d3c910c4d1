/*
 * Converts each Boolean `UiState` with `asLoadingState` and emits it as the view model's loading
 * state.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

class ValidateLoadingStateEmitter(private val viewModel: PickingWaveDetailsViewModel) {
    suspend fun emit(value: UiState<Boolean>) {
        viewModel._loadingState.emit(value.asLoadingState())
    }
}
