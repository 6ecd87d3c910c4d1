/*
 * Emits the negated groupLines flag of each Warehouse value, so downstream gets true when lines
 * are not grouped; other values throw.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

class NotGroupLinesFlowCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val notGroupLines = !(value as WarehouseSettings.Warehouse).groupLines
        downstream.emit(notGroupLines)
    }

}
