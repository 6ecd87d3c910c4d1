/*
 * Reduces each instant-inventory settings value to its autofill-inventory-location flag and passes
 * that Boolean to the wrapped collector, suspending until the collector has accepted it.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

class InstantInventoryAutofillInventoryLocationCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<WarehouseSettings.InstantInventory> {
    override suspend fun emit(value: WarehouseSettings.InstantInventory) {
        downstream.emit(value.autofillInventoryLocation)
    }
}
