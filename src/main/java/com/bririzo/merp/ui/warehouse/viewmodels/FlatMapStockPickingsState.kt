/*
 * Expands one stock pickings state into a flow, re-emitting loaded data before running
 * recomputePackOperationsUseCase for flagged pickings.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.mapState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart

internal suspend fun PickingWaveDetailsViewModel.flatMapStockPickingsState(
    state: UiState<PickingWaveStockPickingsData>
): Flow<UiState<PickingWaveStockPickingsData>> {
    if (state !is UiState.Success) return flowOf(state)

    val data = state.value
    // Null ids are dropped and duplicates removed, so each picking id is passed only once.
    val showCheckAvailability = data.stockPickings
        .filter { it.isShowCheckAvailibility }
        .mapNotNull { it.id }
        .distinct()

    if (showCheckAvailability.isEmpty()) return flowOf(state)

    // onStart shows the current data at once, and mapState replaces the use case's values with
    // this same data.
    return recomputePackOperationsUseCase(showCheckAvailability, false)
        .mapState { data }
        .onStart { emitStockPickingsSuccess(data) }
}
