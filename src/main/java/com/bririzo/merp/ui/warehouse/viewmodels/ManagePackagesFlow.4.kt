package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * This is a Boolean view of the managePackages setting that emits as often as the upstream flow
 * does.
 */
class ManagePackagesFlow(
    private val flow: Flow<WarehouseSettings.InstantInventory>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(ManagePackagesCollector(collector))
    }
}
