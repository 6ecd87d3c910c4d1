/*
 * Syncs the handler's connection state for one device handle repeatedly, waiting a fixed interval
 * between calls.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class PollConnectionState(
    private val handler: EltaliaRfidHandler,
    private val handle: EltaliaRfidDeviceHandle,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            handler.syncConnectionState(handle)
            // Because delay is cancellable, cancellation usually ends the loop here by throwing.
            delay(CONNECTION_POLL_INTERVAL)
        }
    }
}
