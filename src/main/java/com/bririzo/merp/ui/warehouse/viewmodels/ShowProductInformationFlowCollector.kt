/*
 * Casts each upstream value to WarehouseSettings.Warehouse and emits its showProductInformation
 * flag in order; a value of any other type makes the cast throw.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

class ShowProductInformationFlowCollector<T>(private val downstream: FlowCollector<Boolean>):FlowCollector<T> {
    override suspend fun emit(value: T) {
        val showProductInformation = (value as WarehouseSettings.Warehouse).showProductInformation
        downstream.emit(showProductInformation)
    }
}
