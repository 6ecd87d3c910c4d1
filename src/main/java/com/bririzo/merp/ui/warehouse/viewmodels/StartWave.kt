/*
 * Collects a flow of wave-id states for the view model and forwards every state to
 * emitStartWaveState. Each successful id becomes one navigation action on _screenAction, and
 * shouldProcess picks which one.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.framents.PickingWaveCreationScreenAction
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

// Waits for a successfully created wave and then opens either its details or the list screen
internal fun PickingWaveCreationViewModel.startWave(waveIdFlow: Flow<UiState<ErpId>>, shouldProcess: Boolean) {
    viewModelScope.launch {
        // Loading and error states still reach emitStartWaveState before the filter, so only
        // Success values lead to navigation.
        waveIdFlow
            .onEach { emitStartWaveState(it) }
            .filterIsInstance<UiState.Success<ErpId>>()
            .map { it.value }
            .collect { id ->
                viewModelScope.launch {
                    // Each action is emitted in its own coroutine, so a suspended emit does not
                    // hold up the collector.
                    if (shouldProcess) {
                        _screenAction.emit(
                            PickingWaveCreationScreenAction.StartPickingWaveDetailsActivity(
                                waveId =
                                    id.longValue(),
                                listType =
                                    listType
                            )
                        )
                    } else {
                        // On this path the id is unused and only listType is sent.
                        _screenAction.emit(PickingWaveCreationScreenAction.StartListActivity(listType))
                    }
                }
            }
    }
}
