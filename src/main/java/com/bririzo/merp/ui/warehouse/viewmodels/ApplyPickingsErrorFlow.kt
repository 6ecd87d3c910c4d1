/*
 * Turns a flow of pickings into a flow of loading errors. Each collect call collects the wrapped
 * flow again, through a new ApplyPickingsErrorCollector around the caller's collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.LoadingState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ApplyPickingsErrorFlow : Flow<LoadingState.Error> {
    private val flow: Flow<StockPicking>
    constructor(flow: Flow<StockPicking>) {
        this.flow = flow
    }

    override suspend fun collect(collector: FlowCollector<LoadingState.Error>) {
        flow.collect(ApplyPickingsErrorCollector(collector))
    }
}
