package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only manageProductOwner, and every other InstantInventory field is ignored.
 */
class ManageProductOwnerCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<WarehouseSettings.InstantInventory> {

    override suspend fun emit(value: WarehouseSettings.InstantInventory) {
        collector.emit(value.manageProductOwner)
    }
}
