/*
 * Turns each warehouse settings value into one Boolean and collects the source flow anew on every
 * collect call.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AllowNewPackagesFlow(private val flow: Flow<WarehouseSettings.Fields>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect {
            // Both switches must be on, so either one off gives false; repeated values are
            // emitted, not skipped.
            collector.emit(it.allowCreatingNewPackages && it.managePackages)
        }
    }
}
