package com.bririzo.merp.util.cache

import com.bririzo.merp.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Runs cache-cleanup work on the supplied [CoroutineScope] and isolates
 * per-step failures so one failing step does not abort the rest of a
 * sweep.
 */
class CoroutineLauncher(private val scope: CoroutineScope) {

    /**
     * Launches a cleanup [block] on the scope, swallowing and logging
     * exceptions.
     */
    fun launchSafely(label: String, block: suspend () -> Unit) {
        // The call returns at once. Failures are logged, never propagated to the caller, and
        // Errors are not caught.
        scope.launch {
            try {
                block()
            } catch (cancelled: CancellationException) {
                // Preserve structured-concurrency cancellation semantics.
                throw cancelled
            } catch (t: Exception) {
                Logger.d("CacheCleanupManager", "$label failed: ${t.message}")
            }
        }
    }

    /**
     * Runs a single independent cleanup [block], isolating its failure
     * so subsequent steps still run.
     */
    fun runStep(name: String, block: () -> Unit) {
        // This runs synchronously on the caller. Only Exceptions are swallowed, so Errors still
        // propagate.
        try {
            block()
        } catch (t: Exception) {
            Logger.d("CacheCleanupManager", "Cleanup step '$name' threw: ${t.message}")
        }
    }
}
