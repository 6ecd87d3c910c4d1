/*
 * Projects each warehouse settings value onto its defaultBatchMenu, giving a flow of nullable
 * Strings.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class WarehouseSettingsStringFlow(
    private val source: Flow<WarehouseSettings.Warehouse>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // The nullable element type lets a null menu pass through unchanged, and repeated values
        // are emitted again rather than deduplicated.
        source.map { it.defaultBatchMenu }.collect(collector)
    }
}
