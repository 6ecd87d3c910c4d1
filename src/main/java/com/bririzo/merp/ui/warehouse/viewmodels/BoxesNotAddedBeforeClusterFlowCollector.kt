/*
 * Negates addBoxesBeforeCluster for each warehouse and forwards it downstream, emitting one
 * Boolean per upstream value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

class BoxesNotAddedBeforeClusterFlowCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<WarehouseSettings.Warehouse> {
    /**
     * Example: a warehouse with addBoxesBeforeCluster false emits true.
     */
    override suspend fun emit(value: WarehouseSettings.Warehouse) {
        downstream.emit(!value.addBoxesBeforeCluster)
    }
}
