/*
 * Receives warehouses from upstream and emits one put-in-pack Boolean per item to the wrapped
 * downstream collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings.Warehouse
import kotlinx.coroutines.flow.FlowCollector

// Forwards each warehouse's put-in-pack flag downstream.
internal class ShowPutInPackFlowCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Each value must be a Warehouse, or the cast throws.
        downstream.emit((value as Warehouse).showPutInPack)
    }
}
