/*
 * Emits true for each warehouse settings value only when changing and confirming the source
 * location are both enabled.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChangeSourceLocationFlow(private val flow: Flow<WarehouseSettings.Fields>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits once per upstream value, in order.
        flow.collect { collector.emit(it.changeSourceLocation && it.confirmSourceLocation) }
    }
}
