/*
 * Wraps a StockPicking flow so that each collection passes its values through a new
 * ApplyPickingCollector built around the downstream collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ApplyPickingFlow : Flow<StockPicking> {
    private val flow: Flow<StockPicking>
    constructor(flow: Flow<StockPicking>) {
        this.flow = flow
    }

    override suspend fun collect(collector: FlowCollector<StockPicking>) {
        flow.collect(ApplyPickingCollector(collector))
    }
}
