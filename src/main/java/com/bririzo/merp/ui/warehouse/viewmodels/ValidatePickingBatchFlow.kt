/*
 * Derives a Boolean flow of validatePickingBatch flags from warehouse settings.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ValidatePickingBatchFlow(private val flow: Flow<WarehouseSettings.Warehouse>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call collects the upstream flow once, passing values through a mapping
        // collector.
        flow.collect(ValidatePickingBatchFlowCollector(collector))
    }
}
