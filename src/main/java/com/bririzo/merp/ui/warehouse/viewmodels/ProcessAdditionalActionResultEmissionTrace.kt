/*
 * Adds the time since the previous emission and the type names of one UI state to the Firebase
 * Performance trace in the shared reference, but only when a trace is set.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.util.UiState
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

internal fun recordEmissionTrace(
    state: UiState<*>,
    lastEmissionTime: AtomicLong,
    scope: Ref.ObjectRef<Trace?>
) {
    val now = SystemClock.elapsedRealtime()
    // The timestamp is swapped even when no trace is set, so stamps of 1500 then 1800 ms give a
    // latency of 300.
    val previous = lastEmissionTime.getAndSet(now)
    scope.element?.let { scopeTrace ->
        scopeTrace.incrementMetric("emission_latency_ms", now - previous)
        state::class.simpleName?.let { scopeTrace.putAttribute("state", it) }

        when (state) {
            is UiState.Success -> {
                val result = state.value
                // A null success value is recorded as the text null.
                if (result != null) {
                    result::class.simpleName?.let { scopeTrace.putAttribute("result", it) }
                } else {
                    scopeTrace.putAttribute("result", "null")
                }
            }
            else -> Unit
        }
    }
}
