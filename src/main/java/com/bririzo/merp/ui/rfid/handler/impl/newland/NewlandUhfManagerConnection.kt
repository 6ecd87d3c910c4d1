/*
 * Shares one UHFManager among callers by counting references. acquire waits out any disconnect in
 * progress, creates the manager when none is held and adds one to the count. release takes one
 * away, and at zero posts a delayed disconnect on the main looper, which a later acquire cancels.
 * The disconnect itself runs on a worker thread and signals a latch that acquire waits on. The
 * process going to onStop forces a disconnect whatever the count, and all state is guarded by
 * lock.
 */
package com.bririzo.merp.ui.rfid.handler.impl.newland

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.elmeno.uhf.lib.UHFManager
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.trySafe
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/**
 * idleTimeoutMillis is how long the count must stay at zero after the last release before the
 * device is disconnected.
 */
class NewlandUhfManagerConnection(
    private val idleTimeoutMillis: Long = 30_000L
) : DefaultLifecycleObserver {

    private val lock = Any()
    private val mainHandler = Handler(Looper.getMainLooper())

    private var refCount = 0
    private var uhfManager: UHFManager? = null
    private var disconnectLatch: CountDownLatch? = null

    private var pendingDisconnect: Runnable? = null
    private var lifecycleRegistered = false

    // SDK builds exposing isConnected() are disconnected via disconnect(), older ones via powerOff()
    val methodIsConnectedAvailable: Boolean by lazy {
        val result = trySafe {
            UHFManager::class.java.getMethod("isConnected")
        }

        when(result) {
            is Try.Success<*> -> true
            is Try.Error -> false
        }
    }

    fun acquire(context: Context): UHFManager {
        // Loops because a new disconnect can start between the two synchronized blocks, and
        // acquire must then wait again.
        while (true) {
            val waitingLatch: CountDownLatch?
            synchronized(lock) {
                cancelPendingDisconnect()
                waitingLatch = disconnectLatch
            }

            // Waits outside the lock because the worker thread needs the lock to clear
            // disconnectLatch before it counts down; waiting inside would deadlock.
            waitingLatch?.await()

            synchronized(lock) {
                // A disconnect started after the wait is waited for on the next pass.
                if (disconnectLatch != null) return@synchronized

                registerLifecycleIfNeeded()

                val currentManager = uhfManager ?: UHFManager.getInstance(context).also {
                    uhfManager = it
                    disconnectLatch = null
                }

                // Example: two acquire calls then one release leave refCount at 1, so no
                // disconnect is scheduled.
                refCount += 1
                return checkNotNull(currentManager)
            }
        }
    }

    fun release() {
        synchronized(lock) {
            // The guard makes extra release calls, including those after forceDisconnect, do
            // nothing rather than drive the count below zero.
            if (refCount > 0) {
                refCount -= 1
                if (refCount == 0) {
                    scheduleDisconnect()
                }
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        forceDisconnect()
    }

    fun forceDisconnect() {
        synchronized(lock) {
            cancelPendingDisconnect()
            // Drops all outstanding holds, so holders keep a manager that is being disconnected.
            refCount = 0
            if (uhfManager != null) {
                disconnectInternal()
            }
        }
    }

    private fun scheduleDisconnect() {
        cancelPendingDisconnect()
        val runnable = Runnable {
            synchronized(lock) {
                pendingDisconnect = null
                // Checks again under the lock, since the runnable may already be running when an
                // acquire tries to cancel it.
                if (refCount == 0 && uhfManager != null) {
                    disconnectInternal()
                }
            }
        }
        pendingDisconnect = runnable
        mainHandler.postDelayed(runnable, idleTimeoutMillis)
    }

    private fun cancelPendingDisconnect() {
        pendingDisconnect?.let {
            mainHandler.removeCallbacks(it)
            pendingDisconnect = null
        }
    }

    private fun disconnectInternal() {
        // Skips the call while a disconnect is in progress, so only one runs at a time.
        if (disconnectLatch != null) return

        val manager = uhfManager ?: return
        val latch = CountDownLatch(1)
        disconnectLatch = latch
        // Cleared at once so the next acquire, after the latch, builds a new instance rather than
        // reusing this one.
        uhfManager = null

        thread(name = null) {
            trySafe {
                if (methodIsConnectedAvailable) {
                    manager.disconnect()
                } else {
                    manager.powerOff()
                }
            }

            synchronized(lock) {
                // Identity check clears only the latch this thread set.
                if (disconnectLatch === latch) {
                    disconnectLatch = null
                }
            }
            // Counts down only after the latch is cleared, so a woken acquire finds it null and
            // goes on.
            latch.countDown()
        }
    }

    private fun registerLifecycleIfNeeded() {
        // The flag is set under the lock so only the first call posts the registration, which runs
        // on the main thread.
        synchronized(lock) {
            if (lifecycleRegistered) return
            lifecycleRegistered = true
        }

        mainHandler.post {
            ProcessLifecycleOwner.get().let { owner ->
                owner.lifecycle.addObserver(this as LifecycleObserver)
            }
        }
    }
}
