/*
 * Maps each incoming value, which must be a WarehouseSettings.Warehouse, to its
 * qualityCheckPerProductLine flag and emits that Boolean to the wrapped collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class QualityCheckPerProductLineFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as WarehouseSettings.Warehouse).qualityCheckPerProductLine)
    }
}
