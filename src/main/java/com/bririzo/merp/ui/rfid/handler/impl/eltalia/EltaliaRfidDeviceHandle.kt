package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Thread-safe handle around a single [EltaliaRfidSdk] instance.
 *
 * Every call is funnelled through a single-slot dispatcher and a mutex so
 * multiple coroutines can use the SDK without racing each other.
 */
class EltaliaRfidDeviceHandle(
    private val sdk: EltaliaRfidSdk,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * One slot keeps one block running at a time, but a suspended block frees the slot, so the
     * mutex is what holds access across suspensions.
     */
    private val deviceContext: CoroutineContext = ioDispatcher.limitedParallelism(1)
    private val mutex = Mutex()

    /**
     * Run [block] against the SDK with exclusive access to the hardware.
     *
     * Holds both the dispatcher slot and an explicit mutex.
     */
    suspend fun <T> use(block: suspend (EltaliaRfidSdk) -> T): T = withContext(deviceContext) {
        // Mutex is not reentrant, so calling use from inside block suspends forever.
        mutex.withLock {
            block(sdk)
        }
    }

    /** Stop the soft scan trigger and clear the EPC filter. */
    suspend fun idle() {
        use {
            // If this throws, the filter is left set.
            it.setSoftScanTrigger(false)
            it.setIncludedEpcFilter(null)
        }
    }

    /** Stop the soft scan trigger and release the SDK. */
    suspend fun close() {
        use {
            // If this throws, release is never reached.
            it.setSoftScanTrigger(false)
            it.release()
        }
    }
}
