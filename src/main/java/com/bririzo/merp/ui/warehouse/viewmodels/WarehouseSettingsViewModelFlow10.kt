/*
 * Exposes a warehouse flow as a Boolean flow by collecting upstream through
 * WarehouseSettingsViewModelFlow10Collector, which receives the downstream collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings.Warehouse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseSettingsViewModelFlow10(private val upstream: Flow<Warehouse>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Upstream is collected anew on each collect call.
        upstream.collect(WarehouseSettingsViewModelFlow10Collector(collector))
    }
}
