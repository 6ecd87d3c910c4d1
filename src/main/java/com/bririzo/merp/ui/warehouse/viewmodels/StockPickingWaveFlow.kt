/*
 * Wraps a flow of warehouse states as a flow of wave, picking type and warehouse triples.
 * Collecting it collects the source flow through a StockPickingWaveCollector, so each emission is
 * mapped as it arrives.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class StockPickingWaveFlow(
    private val flow: Flow<UiState<Warehouse>>,
    private val wave: StockPickingWave,
    private val pickingType: StockPickingType
) : Flow<UiState<Triple<StockPickingWave, StockPickingType, Warehouse>>> {
    override suspend fun collect(collector: FlowCollector<UiState<Triple<StockPickingWave, StockPickingType, Warehouse>>>) =
        flow.collect(StockPickingWaveCollector(collector, wave, pickingType))
}
