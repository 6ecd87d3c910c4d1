/*
 * Exposes the package-tracking flag as a Flow<Boolean>. Each collect starts a fresh collection of
 * the settings source and maps every value through the package-tracking collector, and repeated
 * values are emitted again.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

class InstantInventoryTrackingPackageFlow(
    private val sourceFlow: Flow<WarehouseSettings.InstantInventory>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        sourceFlow.collect(InstantInventoryTrackingPackageCollector(collector))
    }
}
