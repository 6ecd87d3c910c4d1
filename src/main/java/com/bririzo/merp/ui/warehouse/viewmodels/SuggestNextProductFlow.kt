/*
 * Turns a stream of warehouse field settings into a Boolean flow that carries only each emission's
 * suggestNextProduct value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SuggestNextProductFlow(
    private val upstream: Flow<WarehouseSettings.Fields>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each new collect call collects the upstream again.
        upstream.collect {
            collector.emit(it.suggestNextProduct)
        }
    }
}
