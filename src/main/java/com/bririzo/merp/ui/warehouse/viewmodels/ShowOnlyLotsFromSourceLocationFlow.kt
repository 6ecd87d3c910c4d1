/*
 * Turns a warehouse settings flow into a Boolean flow of its showOnlyLotsFromSourceLocation flag,
 * cold until collected.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShowOnlyLotsFromSourceLocationFlow(private val upstream: Flow<WarehouseSettings.Warehouse>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each call collects upstream anew through a ShowOnlyLotsFromSourceLocationCollector.
        upstream.collect(ShowOnlyLotsFromSourceLocationCollector(collector))
    }
}
