/*
 * Projects each warehouse settings value onto its useSettingsFromOperationType flag as a Boolean
 * flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class WarehouseSettingsUseSettingsFlow(
    private val source: Flow<WarehouseSettings.Warehouse>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // The flow is cold: every collector collects source afresh, and each emission maps to one
        // Boolean, duplicates included.
        source.map { it.useSettingsFromOperationType }.collect(collector)
    }
}
