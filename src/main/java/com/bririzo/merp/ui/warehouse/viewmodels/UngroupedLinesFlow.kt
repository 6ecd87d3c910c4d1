/*
 * Exposes the ungrouped-lines setting as a Boolean flow by collecting the settings flow through
 * UngroupedLinesFlowCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UngroupedLinesFlow(private val flow: Flow<WarehouseSettings.Warehouse>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call collects the upstream flow again from the start.
        flow.collect(UngroupedLinesFlowCollector(collector))
    }
}
