/*
 * Gives a Boolean flow of the combined package-tracking-and-management flag. Each collect collects
 * the settings source again and maps every value through the tracked-and-managed collector, and
 * equal results are not filtered out.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InstantInventoryPackagesTrackedAndManagedFlow(
    private val sourceFlow: Flow<WarehouseSettings.InstantInventory>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        sourceFlow.collect(InstantInventoryPackagesTrackedAndManagedCollector(collector))
    }
}
