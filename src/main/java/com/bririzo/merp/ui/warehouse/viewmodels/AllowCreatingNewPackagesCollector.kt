/*
 * Maps each instant-inventory settings value to its allowCreatingNewPackages flag and passes that
 * to the wrapped Boolean collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.FlowCollector

class AllowCreatingNewPackagesCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<WarehouseSettings.InstantInventory> {

    override suspend fun emit(value: WarehouseSettings.InstantInventory) {
        // Forwards every value one-to-one, so unchanged repeats reach downstream too.
        collector.emit(value.allowCreatingNewPackages)
    }
}
