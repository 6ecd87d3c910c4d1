/*
 * Turns a flow of instant-inventory settings into a Flow<Boolean>. Each collect call subscribes to
 * sourceFlow afresh and passes its items through
 * InstantInventoryAutofillInventoryLocationCollector, which wraps the caller's collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class InstantInventoryAutofillInventoryLocationFlow(
    private val sourceFlow: Flow<WarehouseSettings.InstantInventory>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        sourceFlow.collect(InstantInventoryAutofillInventoryLocationCollector(collector))
    }
}
