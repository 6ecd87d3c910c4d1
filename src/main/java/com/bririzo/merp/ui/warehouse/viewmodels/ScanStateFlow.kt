/*
 * Wraps a flow of scanned-item lists so that collecting it yields screen states. Each collect call
 * collects the source again, through a new ScanStateCollector sharing the same view model.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.framents.PickingWaveCreationScreenState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScanStateFlow : Flow<PickingWaveCreationScreenState> {
    private val flow: Flow<List<Any?>>
    private val model: PickingWaveCreationViewModel
    constructor(flow: Flow<List<Any?>>, model: PickingWaveCreationViewModel) {
        this.flow = flow
        this.model = model
    }

    override suspend fun collect(collector: FlowCollector<PickingWaveCreationScreenState>) {
        flow.collect(ScanStateCollector(collector, model))
    }
}
