/*
 * Forwards each warehouse's isTrackingPackage flag unchanged downstream, emitting once per
 * upstream value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

class WarehouseTrackingPackageFlowCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<WarehouseSettings.Warehouse> {
    /**
     * Example: a warehouse with isTrackingPackage true emits true.
     */
    override suspend fun emit(value: WarehouseSettings.Warehouse) {
        downstream.emit(value.isTrackingPackage)
    }
}
