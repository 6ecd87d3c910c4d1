/*
 * Wraps a flow so that collecting it routes every value through WaveStateMapCollector with the
 * given wave. Each collect call collects the source flow again.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingWave

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WaveStateMapFlow(
    private val flow: Flow<Any?>,
    private val wave: StockPickingWave
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(WaveStateMapCollector(collector, wave))
    }

}
