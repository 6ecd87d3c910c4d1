package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import com.bririzo.merp.util.Logger
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Holds one bind and service-connection lifetime; `withContext(NonCancellable)` keeps cleanup from
 * being skipped mid-cancellation.
 */
internal suspend fun EltaliaRfidHandler.runConnectedSession() {
    val session = connection.acquire(context)
    // A null session leaves handler state untouched and returns without retrying.
    if (session == null) {
        Logger.e("EltaliaRfidHandler", "EltaLia RFID service is not available")
        return
    }
    val handle = session.handle
    deviceHandle = handle
    try {
        // coroutineScope waits for the inventory jobs' child coroutines before cleanup starts.
        coroutineScope {
            InventoryJobStarter(session, this@runConnectedSession, handle).start(this)
        }
    } finally {
        // Release the trigger before tearing the session down.
        releaseTriggerIfPressed()
        // State is reset before closeSession, even when runSession threw or was cancelled.
        deviceHandle = null
        scanning = false
        locateFilter = null
        connected = false
        withContext(NonCancellable) { ReleaseConnection(handle, this@runConnectedSession).run() }
    }
}
