/*
 * Converts a start-wave UiState with asLoadingState and emits it into the view model's
 * _loadingState.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

suspend fun PickingWaveCreationViewModel.emitStartWaveState(state: UiState<out ErpId>) {
    _loadingState.emit(state.asLoadingState())
}
