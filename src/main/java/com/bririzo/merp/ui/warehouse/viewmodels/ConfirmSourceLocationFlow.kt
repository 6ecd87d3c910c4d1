/*
 * Exposes the source-location confirmation setting as a Boolean flow and collects the settings
 * flow anew each time it is collected.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConfirmSourceLocationFlow(private val flow: Flow<WarehouseSettings.Fields>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect {
            // Emits once per settings value, repeats included.
            collector.emit(it.confirmSourceLocation)
        }
    }
}
