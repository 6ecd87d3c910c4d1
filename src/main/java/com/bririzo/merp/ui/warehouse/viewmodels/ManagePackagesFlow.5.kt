package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits one Boolean per upstream settings value, in upstream order, on the collector's coroutine.
 */
class ManagePackagesFlow(private val upstream: Flow<WarehouseSettings.InternalTransfers>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { settings -> collector.emit(settings.managePackages) }
    }
}
