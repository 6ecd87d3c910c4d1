/*
 * Maps each warehouse settings value to its changeLots flag, forwarding one Boolean downstream per
 * upstream value, in order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class ChangeLotsCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<WarehouseSettings.Warehouse> {

    override suspend fun emit(value: WarehouseSettings.Warehouse) {
        collector.emit(value.changeLots)
    }
}
