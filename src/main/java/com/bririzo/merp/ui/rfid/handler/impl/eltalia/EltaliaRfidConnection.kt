/*
 * Shares one RFID reader session among callers and closes it after a period with no holders.
 * acquire opens the session on first use or reuses the current one, cancels any pending disconnect
 * and counts the holder. release lowers the count, and at zero schedules a close that runs after
 * idleTimeout unless the session is acquired again first. The process lifecycle's onStop closes
 * the session at once. All changes to session, refCount and disconnectJob happen under one mutex,
 * so these paths never interleave.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.bririzo.merp.util.Logger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Owns one EltaLia RFID read session and keeps it alive across short UI transitions.
 */
class EltaliaRfidConnection(
    private val idleTimeout: Duration = DEFAULT_IDLE_TIMEOUT,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
): DefaultLifecycleObserver {

    /**
     * Volatile because onStop reads this outside the mutex.
     */
    @Volatile
    private var session: Session? = null
    /**
     * Number of acquire calls not yet released; changed only under the mutex.
     */
    private var refCount: Int = 0
    private var disconnectJob: Job? = null
    private val mutex = Mutex()
    /**
     * Keeps the observer from being added more than once.
     */
    private val lifecycleRegistered = AtomicBoolean(false)

    suspend fun acquire(context: Context): EltaliaRfidSession? {
        // NonCancellable makes a cancelled caller still finish the count update, so refCount stays
        // in step with what the caller received.
        return withContext(ioDispatcher + NonCancellable) {
            mutex.withLock {
                // An earlier release may have scheduled a close; cancelling it here keeps the
                // session open for this new holder.
                disconnectJob?.cancel()
                disconnectJob = null

                // If opening fails, null is returned and the count is left unchanged, so the
                // caller must not call release.
                val activeSession = session ?: open(context)
                if (activeSession != null) {
                    refCount += 1
                }
                activeSession
            }
        }
    }

    suspend fun release() {
        withContext(ioDispatcher + NonCancellable) {
            mutex.withLock {
                // Extra release calls are ignored, so the count never drops below zero.
                if (refCount > 0) {
                    refCount -= 1
                    if (refCount == 0) {
                        scheduleDisconnect()
                    }
                }
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // Nothing is launched if no session is open. close cancels this same scope, and
        // NonCancellable lets the work run to the end anyway.
        session?.scope?.launch {
            withContext(NonCancellable) {
                mutex.withLock {
                    close()
                }
            }
        }
    }

    private suspend fun open(context: Context): Session? {
        registerLifecycleIfNeeded()

        // SupervisorJob keeps one failed child from cancelling the event sharing; failures are
        // only logged.
        val scope = CoroutineScope(
            SupervisorJob() +
                ioDispatcher +
                CoroutineExceptionHandler { _, throwable ->
                    Logger.e("EltaliaRfidConnection", "EltaLia connection work failed", throwable)
                }
        )

        val appContext = context.applicationContext
        // Eagerly with replay 0 starts reading events now, and events sent before a collector
        // subscribes are lost.
        val events: SharedFlow<EltaliaRfidEvent> =
            eltaliaRfidEvents(appContext)
                .shareIn(
                    scope = scope,
                    started = SharingStarted.Eagerly,
                    replay = 0,
                )

        val reader = createEltaLiaRfidSdk(
            context = appContext,
            events = events,
            ioDispatcher = ioDispatcher,
        )
        if (reader == null) {
            // Stops the event sharing already started in this scope.
            scope.cancel()
            return null
        }
        return Session(
            handle = EltaliaRfidDeviceHandle(reader, ioDispatcher = ioDispatcher),
            events = events,
            scope = scope,
        ).also { session = it }
    }

    private fun scheduleDisconnect() {
        // Running in the session scope means close also cancels a pending disconnect.
        disconnectJob = session?.scope?.launch {
            delay(idleTimeout)
            withContext(NonCancellable) {
                mutex.withLock {
                    // Checked again because the delay may have ended while an acquire held the
                    // mutex; cancelling then does not stop this NonCancellable block.
                    if (refCount == 0) {
                        close()
                    }
                }
            }
        }
    }

    private suspend fun close() {
        // Returns early with no session, so repeated closes are harmless.
        val currentSession = session ?: return
        session = null
        disconnectJob = null
        refCount = 0
        currentSession.close()
    }

    private suspend fun registerLifecycleIfNeeded() {
        if (lifecycleRegistered.compareAndSet(false, true)) {
            // addObserver must run on the main thread.
            withContext(Dispatchers.Main.immediate) {
                ProcessLifecycleOwner.get().lifecycle.addObserver(this@EltaliaRfidConnection)
            }
        }
    }

    private class Session(
        override val handle: EltaliaRfidDeviceHandle,
        override val events: SharedFlow<EltaliaRfidEvent>,
        val scope: CoroutineScope,
    ) : EltaliaRfidSession {

        suspend fun close() {
            // runCatching lets the scope be cancelled even if closing the handle throws.
            runCatching { handle.close() }
            scope.cancel()
        }
    }
}
