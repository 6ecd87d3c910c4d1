/*
 * Forwards each warehouse settings value's showOnlyLotsFromSourceLocation flag, unchanged, to the
 * wrapped Boolean collector, one emission per upstream value, in order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class ShowOnlyLotsFromSourceLocationCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<WarehouseSettings.Warehouse> {

    override suspend fun emit(value: WarehouseSettings.Warehouse) {
        collector.emit(value.showOnlyLotsFromSourceLocation)
    }
}
