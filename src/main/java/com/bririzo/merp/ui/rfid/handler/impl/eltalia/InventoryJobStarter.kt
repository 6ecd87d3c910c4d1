/*
 * Starts event collection and connection polling as two sibling coroutines in the caller's scope.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class InventoryJobStarter(
    private val session: EltaliaRfidSession,
    private val handler: EltaliaRfidHandler,
    private val handle: EltaliaRfidDeviceHandle,
) {
    fun start(scope: CoroutineScope): Job {
        scope.launch { CollectInventoryEvents(session, handler).run() }
        // Only the polling job is returned, so cancelling it does not stop event collection.
        return scope.launch { PollConnectionState(handler, handle).run(this) }
    }
}
