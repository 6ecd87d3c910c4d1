package com.bririzo.merp.util

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One-shot shutdown wrapper around a long-lived executor.
 *
 * The decorated [Executor] is not shut down itself. Instead, [shutdown]
 * flips a flag that causes every subsequently-dispatched task to be dropped;
 * tasks already queued on the underlying executor are skipped as well if
 * they have not started yet.
 */
class ShutdownExecutor(private val executor: Executor) : Executor {

    private val shutdown = AtomicBoolean(false)

    override fun execute(command: Runnable?) {
        // The flag is checked here to avoid queueing, and again inside the task to drop queued
        // tasks that have not started. A running task is not interrupted.
        if (shutdown.get()) return
        executor.execute {
            // A null command is accepted and does nothing.
            if (!shutdown.get()) command?.run()
        }
    }

    /**
     * Stop accepting new tasks.
     */
    fun shutdown() {
        shutdown.set(true)
    }
}
