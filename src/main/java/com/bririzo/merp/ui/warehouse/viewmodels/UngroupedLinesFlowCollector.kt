/*
 * Emits the negation of each settings value's groupLines flag, so groupLines true yields false
 * downstream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class UngroupedLinesFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(!(value as WarehouseSettings.Warehouse).groupLines)
    }
}
