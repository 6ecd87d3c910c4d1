/*
 * Emits true only when multipleBoxesForOneTransfer is set and addBoxesBeforeCluster is not; every
 * other combination emits false downstream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.FlowCollector

internal class MultipleBoxesCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<WarehouseSettings.Warehouse> {
    override suspend fun emit(value: WarehouseSettings.Warehouse) {
        collector.emit(value.multipleBoxesForOneTransfer && !value.addBoxesBeforeCluster)
    }
}
