/*
 * Forwards each settings value's lotForLocation flag downstream as a Boolean.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

public class InstantInventoryLotForLocationCollector<T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not a WarehouseSettings.InstantInventory, null included, makes this
        // cast throw.
        downstream.emit((value as WarehouseSettings.InstantInventory).lotForLocation)
    }
}
