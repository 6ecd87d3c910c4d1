/*
 * Receives the loaded wave, picking type and warehouse as one UI state and spreads it over the
 * view model's separate state flows. Once loading has succeeded, it starts loading the wave's line
 * details.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState
import com.bririzo.merp.util.flatMap
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class LoadDataCollector<T>(
    private val model: PickingWaveDetailsViewModel,
    private val finishWave: Boolean
) : FlowCollector<UiState<Triple<StockPickingWave,
        StockPickingType, Warehouse>>> {
    override suspend fun emit(state: UiState<Triple<StockPickingWave, StockPickingType, Warehouse>>) {
        // Loading progress is derived from the same state before the data flows change.
        model._loadingState.emit(state.asLoadingState())
        model._wave.update { state.flatMap { UiState.Success(it.first) } }
        model._wavePickingType.update {
            state.flatMap { triple -> triple.second?.let { UiState.Success(it) } ?: UiState.error }
        }
        model._warehouse.update {
            state.flatMap { triple -> triple.third?.let { UiState.Success(it) } ?: UiState.error }
        }
        if (state is UiState.Success) {
            // Line details load only on Success. The entire-package flag comes from app settings
            // on server version 19 and higher and from the picking type otherwise, and finishWave
            // is passed through unchanged.
            model.loadPickingWaveLineDetails(
                state.value.first,
                if (ErpService.getInstance().isV19andHigher)
                    model.settings.isVentorEntirePackage
                else state.value.second?.isShowEntirePackages ?: false, finishWave
            )
        }
    }
}
