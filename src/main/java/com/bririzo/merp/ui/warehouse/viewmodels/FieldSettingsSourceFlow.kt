/*
 * Adapts a stream of nullable warehouse field settings into a Boolean flow by handing all upstream
 * values to FieldSettingsSourceCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FieldSettingsSourceFlow(
    private val upstream: Flow<WarehouseSettings.Fields?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call builds a fresh wrapper, so separate collectors share no state.
        upstream.collect(FieldSettingsSourceCollector(collector))
    }
}
