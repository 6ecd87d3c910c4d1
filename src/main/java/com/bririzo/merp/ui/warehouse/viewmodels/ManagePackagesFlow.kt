/*
 * Exposes the package-management setting as a Boolean flow, with one flag for each settings value
 * the source flow produces.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ManagePackagesFlow(private val flow: Flow<WarehouseSettings.Fields>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect {
            // Exceptions from the source flow reach the caller of collect unchanged.
            collector.emit(it.managePackages)
        }
    }
}
