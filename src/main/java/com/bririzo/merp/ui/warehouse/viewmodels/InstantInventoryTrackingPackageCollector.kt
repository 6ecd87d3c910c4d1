/*
 * Forwards only the package-tracking flag of each instant-inventory settings value to the wrapped
 * Boolean collector, one emission per incoming value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

class InstantInventoryTrackingPackageCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<WarehouseSettings.InstantInventory> {
    override suspend fun emit(value: WarehouseSettings.InstantInventory) {
        downstream.emit(value.isTrackingPackage)
    }
}
