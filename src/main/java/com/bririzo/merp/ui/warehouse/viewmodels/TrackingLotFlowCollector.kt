/*
 * Forwards each warehouse's isTrackingLot flag unchanged to the downstream collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

class TrackingLotFlowCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<WarehouseSettings.Warehouse> {
    /**
     * Suspends until downstream has handled the value, so a slow consumer slows the upstream too.
     */
    override suspend fun emit(value: WarehouseSettings.Warehouse) {
        downstream.emit(value.isTrackingLot)
    }
}
