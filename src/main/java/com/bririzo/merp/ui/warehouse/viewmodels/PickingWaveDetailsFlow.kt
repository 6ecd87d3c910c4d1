/*
 * Wraps a flow of wave stock-picking states as a flow of wave detail states; each collect call
 * collects the source once and converts every item through a new PickingWaveDetailsCollector
 * holding the same wave.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingWaveDetailsData
import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PickingWaveDetailsFlow(
    private val flow: Flow<UiState<PickingWaveStockPickingsData>>,
    private val wave: StockPickingWave,
) : Flow<UiState<PickingWaveDetailsData>> {

    override suspend fun collect(collector: FlowCollector<UiState<PickingWaveDetailsData>>) {
        flow.collect(PickingWaveDetailsCollector(collector, wave))
    }
}
