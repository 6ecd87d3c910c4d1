/*
 * Exposes blocking kill-password operations on one accessed tag through the suspending
 * RfidTagAccess interface. Each call moves to ioDispatcher and delegates to the matching protected
 * blocking hook that subclasses implement.
 */
package com.bririzo.merp.ui.rfid.handler

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BlockingRfidTagAccess(private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO) :
    RfidTagAccess {
    override suspend fun readKillPassword(): Long? {
        return withContext(ioDispatcher) {
            readKillPasswordBlocking()
        }
    }

    override suspend fun writeKillPassword(killPassword: Long): Boolean {
        return withContext(ioDispatcher) {
            writeKillPasswordBlocking(killPassword)
        }
    }

    override suspend fun kill(killPassword: Long): Boolean {
        return withContext(ioDispatcher) {
            killBlocking(killPassword)
        }
    }

    /**
     * Hooks run on ioDispatcher. A null from the read hook is passed straight through to the
     * caller.
     */
    protected abstract fun readKillPasswordBlocking(): Long?
    protected abstract fun writeKillPasswordBlocking(killPassword: Long): Boolean
    protected abstract fun killBlocking(killPassword: Long): Boolean
}
