/*
 * Turns a warehouse flow into a flow of ask-backorder strings by collecting upstream through a
 * forwarding collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings.Warehouse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AskBackorderFlow(private val upstream: Flow<Warehouse>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Upstream is collected anew on each collect call.
        upstream.collect(AskBackorderFlowCollector(collector))
    }
}
