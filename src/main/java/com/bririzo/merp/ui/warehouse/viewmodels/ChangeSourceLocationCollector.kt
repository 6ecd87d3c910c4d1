/*
 * Forwards each warehouse settings value's changeSourceLocation flag to the wrapped Boolean
 * collector, suspending until that collector has handled it.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class ChangeSourceLocationCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<WarehouseSettings.Warehouse> {

    override suspend fun emit(value: WarehouseSettings.Warehouse) {
        collector.emit(value.changeSourceLocation)
    }
}
