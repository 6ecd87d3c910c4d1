/*
 * Turns a warehouse flow into a flow of ask-split-operation strings by collecting upstream through
 * a forwarding collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings.Warehouse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AskSplitOperationFlow(private val upstream: Flow<Warehouse>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Upstream is collected anew on each collect call.
        upstream.collect(AskSplitOperationFlowCollector(collector))
    }
}
