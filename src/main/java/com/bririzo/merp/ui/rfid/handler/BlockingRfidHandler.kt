/*
 * Adapts an RFID SDK with blocking calls to the suspending RfidHandler interface. Each public
 * suspend method switches to ioDispatcher with withContext and delegates to one protected blocking
 * hook, so callers never block their own thread. Subclasses implement only the hooks.
 * withTagAccess bridges the other way: the blocking hook receives a plain callback, which runs the
 * caller's suspending action inside runBlocking.
 */
package com.bririzo.merp.ui.rfid.handler

import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.rfidTagToSgtin
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * [RfidHandler] base class for implementations whose underlying SDK is backed by blocking calls.
 */
abstract class BlockingRfidHandler(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : RfidHandler {

    override suspend fun performInventory() {
        withContext(ioDispatcher) {
            performInventoryBlocking()
        }
    }

    override suspend fun stopInventory() {
        withContext(ioDispatcher) {
            stopInventoryBlocking()
        }
    }

    override suspend fun writeTag(
        oldTag: RfidTagData,
        newEpc: String
    ): WriteTagResult {
        return withContext(ioDispatcher) {
            // On success the tag is copied with the new EPC and an SGTIN derived from it, passed
            // positionally, so the order of RfidTagData's leading constructor parameters matters.
            // A false result maps to WriteError.
            if (writeTagBlocking(oldTag.tag, newEpc)) {
                WriteTagResult.Success(oldTag.copy(newEpc, newEpc.rfidTagToSgtin()))
            } else {
                WriteTagResult.WriteError
            }
        }
    }

    override suspend fun startLocateTag(locateEpc: String): Boolean {
        return withContext(ioDispatcher) {
            startLocateTagBlocking(locateEpc)
        }
    }

    override suspend fun stopLocateTag(): Boolean {
        return withContext(ioDispatcher) {
            stopLocateTagBlocking()
        }
    }

    override suspend fun <T: Any?> withTagAccess(
        epc: String,
        accessPassword: Long,
        action: suspend (RfidTagAccess) -> T
    ): T? {
        // The hook's BlockingRfidTagAccess is handed to the action as an RfidTagAccess, so its
        // suspend calls hop to that object's own dispatcher while inside runBlocking.
        return withContext(ioDispatcher) {
            // The blocking SDK callback runs the suspending action to completion on its own thread
            withTagAccessBlocking(epc, accessPassword) { rfidTagAccess ->
                runBlocking { action(rfidTagAccess) }
            }
        }
    }

    /**
     * The wrappers call these hooks only from ioDispatcher, so implementations may block.
     */
    protected abstract fun performInventoryBlocking()
    protected abstract fun stopInventoryBlocking()
    protected abstract fun writeTagBlocking(oldTag: String, newTag: String): Boolean
    protected abstract fun startLocateTagBlocking(locateEpc: String): Boolean
    protected abstract fun stopLocateTagBlocking(): Boolean
    protected abstract fun <T: Any?> withTagAccessBlocking(
        epc: String,
        accessPassword: Long,
        action: (BlockingRfidTagAccess) -> T
    ): T?
}
