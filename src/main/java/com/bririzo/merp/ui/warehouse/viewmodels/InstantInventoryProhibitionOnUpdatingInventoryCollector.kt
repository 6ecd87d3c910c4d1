/*
 * Forwards each settings value's prohibitionOnUpdatingInventory flag downstream, one Boolean per
 * source item, in the same order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

public class InstantInventoryProhibitionOnUpdatingInventoryCollector<T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Anything that is not a WarehouseSettings.InstantInventory, null included, makes this
        // cast throw.
        downstream.emit((value as WarehouseSettings.InstantInventory).prohibitionOnUpdatingInventory)
    }
}
