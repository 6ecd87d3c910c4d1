/*
 * Wraps another collector and forwards an event only when isInventoryData() is true, dropping
 * every other event without notice.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import kotlinx.coroutines.flow.FlowCollector

internal class InventoryFilterCollector(
    private val collector: FlowCollector<EltaliaRfidEvent>,
) : FlowCollector<EltaliaRfidEvent> {
    override suspend fun emit(value: EltaliaRfidEvent) {
        if (value.isInventoryData()) {
            collector.emit(value)
        }
    }
}
