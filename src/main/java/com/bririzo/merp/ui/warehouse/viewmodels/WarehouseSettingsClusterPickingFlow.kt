/*
 * Exposes the suggestNextProductClusterPicking setting of each warehouse settings value as a
 * Boolean flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class WarehouseSettingsClusterPickingFlow(
    private val source: Flow<WarehouseSettings.Warehouse>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // The map runs on every collection, so each source emission yields one Boolean, and
        // repeated values are not filtered out.
        source.map { it.suggestNextProductClusterPicking }.collect(collector)
    }
}
