/*
 * Wraps an executor and drops commands that arrive too close together, rather than queueing them.
 * A command runs only when more than sampleMillis have passed since the last command that ran.
 * pause turns the executor off for good, because nothing sets the flag back.
 */
package com.bririzo.merp.util

import android.os.SystemClock
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class SampledExecutor(
    private val executor: Executor,
    private val sampleMillis: Long
) : Executor
{

    // Starting at -1 lets the first command pass the interval check.
    private val lastCommandTiming = AtomicLong(-1)
    private val paused = AtomicBoolean(false)

    override fun execute(command: Runnable?) {
        if (paused.get()) return
        executor.execute {
            // Checked again on the worker, since pause may be called after the command was
            // submitted.
            if (paused.get()) return@execute
            val now = SystemClock.elapsedRealtime()
            if ((now - lastCommandTiming.get()) > sampleMillis) {
                command?.run()
                // The time recorded is when the command started, not when it finished.
                lastCommandTiming.set(now)
            }
        }
    }

    fun pause() {
        paused.set(true)
    }

}
