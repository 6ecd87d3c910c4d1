/*
 * Forwards only the owner-tracking flag of each instant-inventory settings value to the wrapped
 * Boolean collector, in the order the values arrive.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

class InstantInventoryTrackingOwnerCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<WarehouseSettings.InstantInventory> {
    override suspend fun emit(value: WarehouseSettings.InstantInventory) {
        downstream.emit(value.isTrackingOwner)
    }
}
