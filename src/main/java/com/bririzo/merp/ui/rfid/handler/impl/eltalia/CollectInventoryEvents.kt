/*
 * Feeds inventory-data events from the session to the handler, suspending until the event flow
 * ends or is cancelled.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.buffer

internal class CollectInventoryEvents(
    private val session: EltaliaRfidSession,
    private val handler: EltaliaRfidHandler,
) {
    suspend fun run() {
        // The unlimited buffer lets the session's events be produced without waiting for the
        // handler to finish each one.
        InventoryFilterFlow(session.events.buffer(capacity = Channel.UNLIMITED))
            .collect(InventoryDataCollector(handler))
    }
}
