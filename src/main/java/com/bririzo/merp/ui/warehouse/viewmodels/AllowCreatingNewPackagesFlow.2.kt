package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect re-collects upstream; repeated equal flags are emitted again, not deduplicated.
 */
class AllowCreatingNewPackagesFlow(
    private val upstream: Flow<WarehouseSettings.InternalTransfers>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AllowCreatingNewPackagesCollector(collector))
    }
}
