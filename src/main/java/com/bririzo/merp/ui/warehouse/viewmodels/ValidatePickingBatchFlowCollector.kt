/*
 * Casts each upstream value to WarehouseSettings.Warehouse and forwards its validatePickingBatch
 * flag, one emission per value, in upstream order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class ValidatePickingBatchFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as WarehouseSettings.Warehouse).validatePickingBatch)
    }
}
