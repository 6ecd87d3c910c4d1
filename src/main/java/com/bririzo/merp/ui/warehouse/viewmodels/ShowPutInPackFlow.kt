/*
 * Turns a warehouse flow into a flow of put-in-pack Booleans by collecting upstream through a
 * forwarding collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings.Warehouse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShowPutInPackFlow(private val upstream: Flow<Warehouse>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Upstream is collected anew on each collect call.
        upstream.collect(ShowPutInPackFlowCollector(collector))
    }
}
