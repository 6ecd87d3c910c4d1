/*
 * Forwards each upstream value's groupLines flag downstream, repeats included; a value that is not
 * a WarehouseSettings.Warehouse makes the cast throw.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

class GroupLinesFlowCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val groupLines = (value as WarehouseSettings.Warehouse).groupLines
        downstream.emit(groupLines)
    }
}
