/*
 * Maps each BatchPickingFilter emitted upstream to its states set, one emission per filter,
 * passing nulls and repeated sets through unchanged because nothing deduplicates.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WaveStatesFlow(private val filterFlow: Flow<BatchPickingFilter>) : Flow<Set<StockPickingWaveState>?> {
    override suspend fun collect(collector: FlowCollector<Set<StockPickingWaveState>?>) {
        // Collecting restarts the upstream filter flow on every call.
        filterFlow.collect { filter ->
            collector.emit(filter.states)
        }
    }
}
