/*
 * Cold flow: each time it is collected, it collects the source stream of picking ids through a
 * PickingWaveStockPickingsCollector bound to the given wave data, which passes each converted
 * state to the caller's collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PickingWaveStockPickingsData
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PickingWaveStockPickingsFlow(private val sourceFlow: Flow<UiState<List<ErpId>>>, private val pickingWaveStockPickingsData: PickingWaveStockPickingsData): Flow<UiState<PickingWaveStockPickingsData>> {

    override suspend fun collect(collector: FlowCollector<UiState<PickingWaveStockPickingsData>>) {
        sourceFlow.collect(
            PickingWaveStockPickingsCollector(
                collector = collector,
                pickingWaveStockPickingsData = pickingWaveStockPickingsData
            )
        )
    }
}
