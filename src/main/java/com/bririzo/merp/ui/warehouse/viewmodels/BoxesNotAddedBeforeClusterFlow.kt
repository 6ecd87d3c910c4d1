/*
 * Maps each warehouse setting to true when boxes are not added before clustering.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BoxesNotAddedBeforeClusterFlow(
    private val upstream: Flow<WarehouseSettings.Warehouse>,
) : Flow<Boolean> {
    /**
     * Each collect starts a new upstream collection, so the flow stays cold and caches nothing.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(BoxesNotAddedBeforeClusterFlowCollector(collector))
    }
}
