/*
 * Maps warehouse settings to their isTrackingPackage flag through
 * WarehouseTrackingPackageFlowCollector, and each collect re-collects upstream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WarehouseTrackingPackageFlow(
    private val upstream: Flow<WarehouseSettings.Warehouse>,
) : Flow<Boolean> {
    /**
     * When upstream completes or throws, this flow ends in the same way, because the upstream
     * exception propagates from here.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(WarehouseTrackingPackageFlowCollector(collector))
    }
}
