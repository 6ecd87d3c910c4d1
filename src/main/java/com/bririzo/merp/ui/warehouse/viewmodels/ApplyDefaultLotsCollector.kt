/*
 * Maps each warehouse settings value to its applyDefaultLots flag and passes that boolean on to
 * the wrapped downstream collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

internal class ApplyDefaultLotsCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<WarehouseSettings.Warehouse> {
    override suspend fun emit(value: WarehouseSettings.Warehouse) {
        collector.emit(value.applyDefaultLots)
    }
}
