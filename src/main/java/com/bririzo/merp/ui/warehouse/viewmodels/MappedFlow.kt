package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow of booleans mapped from the values of the source flow.
 */
class MappedFlow(private val sourceFlow: Flow<*>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each call starts a separate collection of the source flow, wrapping the given collector.
        sourceFlow.collect(MappedCollector(collector))
    }
}
