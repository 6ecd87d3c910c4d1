/*
 * Turns each instant-inventory settings value into one Boolean and forwards it to the wrapped
 * collector, so downstream sees a single combined package flag per settings update.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

class InstantInventoryPackagesTrackedAndManagedCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<WarehouseSettings.InstantInventory> {
    override suspend fun emit(value: WarehouseSettings.InstantInventory) {
        // The result is true only when both flags are on; for example, tracking on with management
        // off emits false.
        downstream.emit(value.isTrackingPackage && value.managePackages)
    }
}
