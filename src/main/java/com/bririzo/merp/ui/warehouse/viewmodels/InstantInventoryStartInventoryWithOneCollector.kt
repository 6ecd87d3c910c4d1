/*
 * Forwards each settings value's startInventoryWithOne flag downstream as a Boolean, suspending
 * until the downstream collector accepts it.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

public class InstantInventoryStartInventoryWithOneCollector<T>(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is unconstrained, so a value of any other type fails here at runtime.
        downstream.emit((value as WarehouseSettings.InstantInventory).startInventoryWithOne)
    }
}
