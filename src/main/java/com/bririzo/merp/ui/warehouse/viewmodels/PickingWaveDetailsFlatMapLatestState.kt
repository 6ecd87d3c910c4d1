/*
 * Turns one wave-loading state into emissions for a given collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class PickingWaveDetailsFlatMapLatestState(
    private val model: PickingWaveDetailsViewModel
) {

    suspend operator fun invoke(collector: FlowCollector<Any>, state: UiState<*>) {
        // On Success the payload is cast to StockPickingWave and paired with the model's
        // stock-pickings data in a PickingWaveDetailsFlow; any other state becomes a single-item
        // flow.
        val initialFlow: Flow<Any> = if (state is UiState.Success) {
            PickingWaveDetailsFlow(
                model._pickingWaveStockPickingsData,
                state.value as StockPickingWave
            )
        } else {
            flowOf(state)
        }
        // emitAll suspends until the chosen flow completes.
        collector.emitAll(initialFlow)
    }
}
