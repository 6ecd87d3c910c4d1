/*
 * Converts wave stock-picking states into wave detail states for a downstream collector, pairing
 * each successful payload with the wave fixed at construction. PickingWaveDetailsFlow builds one
 * for every collection.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveDetailsData
import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

internal class PickingWaveDetailsCollector(
    private val collector: FlowCollector<UiState<PickingWaveDetailsData>>,
    private val wave: StockPickingWave,
) : FlowCollector<UiState<PickingWaveStockPickingsData>> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: UiState<PickingWaveStockPickingsData>) {
        // Only a successful state carries data; any other state is passed on as is
        val state = if (value is UiState.Success) {
            // The success payload destructures into pickings and operations, which fill the
            // details together with the wave.
            val (stockPickings, operations) = value.data
            UiState.Success(PickingWaveDetailsData(wave, stockPickings, operations))
        } else {
            value as UiState<PickingWaveDetailsData>
        }
        collector.emit(state)
    }
}
