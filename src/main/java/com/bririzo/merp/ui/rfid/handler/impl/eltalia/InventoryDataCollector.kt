/*
 * Final stage of the inventory pipeline: for each event, passes its EPC, PC and RSSI to the
 * handler's inventory callback.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import kotlinx.coroutines.flow.FlowCollector

internal class InventoryDataCollector(
    private val handler: EltaliaRfidHandler,
) : FlowCollector<EltaliaRfidEvent> {
    override suspend fun emit(value: EltaliaRfidEvent) {
        handler.onInventoryData(
            epcHex = value.epc,
            pcHex = value.pc,
            rssi = value.rssi,
        )
    }
}
