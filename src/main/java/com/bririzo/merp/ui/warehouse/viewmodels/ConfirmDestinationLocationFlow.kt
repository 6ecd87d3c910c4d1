/*
 * Turns a flow of warehouse settings fields into a flow of their confirmDestinationLocation flag,
 * emitting one Boolean per upstream value, in upstream order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConfirmDestinationLocationFlow(private val flow: Flow<WarehouseSettings.Fields>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect { fields -> collector.emit(fields.confirmDestinationLocation)
    }
    }
}
