/*
 * Wraps already loaded stock pickings data in a success state and emits it into the calling flow
 * collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<UiState<PickingWaveStockPickingsData>>.emitStockPickingsSuccess(
    data: PickingWaveStockPickingsData,
) {
    emit(UiState.Success(data))
}
