/*
 * Forwards each settings value downstream as its hideQtyToReceive flag, one Boolean per value, in
 * upstream order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class HideQtyToReceiveFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be WarehouseSettings.Warehouse instances or the cast throws.
        collector.emit((value as WarehouseSettings.Warehouse).hideQtyToReceive)
    }
}
