/*
 * Adapts a warehouse settings flow to Booleans by passing each collection through a new
 * WarehouseSettingsMapCollector23 that wraps the downstream collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WarehouseSettingsMapFlow23(
    private val upstream: Flow<WarehouseSettings.Warehouse>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(WarehouseSettingsMapCollector23(collector))
    }
}
