/*
 * Adds to a shared Firebase trace the milliseconds elapsed since the previous call, then tags the
 * trace with the state's class name and, for a success, its value's class name or "null".
 */
package com.bririzo.merp.ui.warehouse.domain

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.util.UiState
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Emits incremental telemetry about UI state updates to Firebase.
 */
class EmissionLatencyTracer(
    private val lastEmissionTime: AtomicLong,
    private val scope: Ref.ObjectRef<Trace?>
) {
    operator fun invoke(state: UiState<*>) {
        val now = SystemClock.elapsedRealtime()
        // getAndSet stores now and returns the prior stamp in one atomic step, and it runs even
        // when no trace is set.
        val delta = now - lastEmissionTime.getAndSet(now)

        scope.element?.apply {
            incrementMetric("emission_latency_ms", delta)
            state::class.simpleName?.let { putAttribute("state", it) }
            if (state is UiState.Success<*>) {
                val value = state.value
                if (value != null) {
                    value::class.simpleName?.let { putAttribute("result", it) }
                } else {
                    putAttribute("result", "null")
                }
            }
        }
    }
}
