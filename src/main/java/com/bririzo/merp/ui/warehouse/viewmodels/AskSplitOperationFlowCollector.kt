/*
 * Receives warehouses from upstream and emits one ask-split-operation string per item to the
 * wrapped downstream collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings.Warehouse
import kotlinx.coroutines.flow.FlowCollector

// Forwards each warehouse's ask-split-operation setting downstream.
internal class AskSplitOperationFlowCollector<T>(private val downstream: FlowCollector<String>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Each value must be a Warehouse, or the cast throws.
        downstream.emit((value as Warehouse).askSplitOperation)
    }
}
