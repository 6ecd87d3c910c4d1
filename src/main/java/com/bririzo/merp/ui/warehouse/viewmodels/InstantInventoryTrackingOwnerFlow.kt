/*
 * Exposes the owner-tracking flag as a Flow<Boolean>. Collecting it collects the settings source
 * and maps each value through the owner collector, and errors or cancellation from the source
 * reach the caller.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InstantInventoryTrackingOwnerFlow(
    private val sourceFlow: Flow<WarehouseSettings.InstantInventory>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        sourceFlow.collect(InstantInventoryTrackingOwnerCollector(collector))
    }
}
