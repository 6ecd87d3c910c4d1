/*
 * Presents a settings fields flow as a boolean flow; each collection starts the upstream again
 * through its own RequireDestPackageCollector and suspends until the upstream completes.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RequireDestPackageFlow(private val flow: Flow<WarehouseSettings.Fields>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(RequireDestPackageCollector(collector))
    }
}
