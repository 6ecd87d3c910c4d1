/*
 * Narrows a flow of internal-transfer settings to its autofill-item-quantity flag, emitting one
 * Boolean for each settings value received.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.WarehouseSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutofillItemQuantityFlow(private val upstream: Flow<WarehouseSettings.InternalTransfers>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts a new upstream collection, and equal flags are emitted again because
        // nothing filters out repeats.
        upstream.collect { settings -> collector.emit(settings.autofillItemQuantity) }
    }
}
