/*
 * Maps each instant-inventory settings value to its managePackages flag and passes that to the
 * wrapped Boolean collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class ManagePackagesCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<WarehouseSettings.InstantInventory> {

    override suspend fun emit(value: WarehouseSettings.InstantInventory) {
        // Emits once per upstream value, with no filtering of repeats.
        collector.emit(value.managePackages)
    }
}
