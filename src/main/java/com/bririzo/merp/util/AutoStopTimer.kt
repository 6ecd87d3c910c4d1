package com.bririzo.merp.util

import android.os.Handler

/**
 * Timer that triggers a warning and then a stop 30 seconds apart.
 *
 * For example, a warning at 270s and the actual stop at 300s.
 */
class AutoStopTimer(
    private val handler: Handler,
    private val onWarning: () -> Unit,
    private val onStop: () -> Unit,
) {
    private val warningRunnable = Runnable { onWarning() }
    private val stopRunnable = Runnable { onStop() }

    /**
     * Schedules the warning and stop runnables.
     */
    fun schedule() {
        // Both delays count from this same call, so the warning comes 30 seconds (300,000 −
        // 270,000 ms) before the stop.
        handler.postDelayed(warningRunnable, WARNING_BEFORE_STOP_MS)
        handler.postDelayed(stopRunnable, MAX_DURATION_MS)
    }

    /**
     * Cancels both runnables.
     */
    fun cancel() {
        // Removes only these two runnables. Other callbacks on the shared handler stay queued.
        handler.removeCallbacks(warningRunnable)
        handler.removeCallbacks(stopRunnable)
    }

    companion object {
        const val MAX_DURATION_MS = 300_000L // 5 minutes
        private const val WARNING_BEFORE_STOP_MS = 270_000L // 30 seconds before
    }
}
