package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect re-collects upstream and maps every warehouse to its changeSourceLocation flag.
 */
class ChangeSourceLocationFlow(private val upstream: Flow<WarehouseSettings.Warehouse>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ChangeSourceLocationCollector(collector))
    }
}
