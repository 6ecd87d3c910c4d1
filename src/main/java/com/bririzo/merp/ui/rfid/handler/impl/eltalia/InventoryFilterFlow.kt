/*
 * A flow that filters on collection: each collect call wraps the caller's collector in
 * InventoryFilterCollector, then collects the source flow.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InventoryFilterFlow(
    private val flow: Flow<EltaliaRfidEvent>,
) : Flow<EltaliaRfidEvent> {
    override suspend fun collect(collector: FlowCollector<EltaliaRfidEvent>) {
        flow.collect(InventoryFilterCollector(collector))
    }
}
