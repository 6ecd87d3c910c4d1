package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

/**
 * T is unchecked here; emit throws ClassCastException for any value that is not a
 * WarehouseSettings.Warehouse.
 */
class AddBoxesWithoutReusablePackagesFlowCollector<T>(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<T> {
    // Boxes are added before a cluster only when reusable cluster packages are off
    override suspend fun emit(value: T) =
        downstream.emit((value as WarehouseSettings.Warehouse).let {
            it.addBoxesBeforeCluster
                    && !it.enableReusablePackagesCluster
        })
}
