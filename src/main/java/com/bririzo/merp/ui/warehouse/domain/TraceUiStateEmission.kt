package com.bririzo.merp.ui.warehouse.domain

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.util.UiState
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Records latency and outcome information for emitted [UiState] values.
 */
fun traceUiStateEmission(
    lastEmissionTime: AtomicLong,
    scope: Ref.ObjectRef<Trace?>,
    state: UiState<*>
) {
    val now = SystemClock.elapsedRealtime()
    // The stored time is swapped even without an active trace. The first latency is measured from
    // the caller's seeded value.
    val lastEmission = lastEmissionTime.getAndSet(now)
    // Measure the time between the previous UI state emission and the current one.
    scope.element?.incrementMetric(
        "emission_latency_ms",
        now - lastEmission
    )

    scope.element?.apply {
        // Anonymous classes have no simple name, so the attribute is left unset for them.
        state::class.simpleName?.let { putAttribute("state", it) }
        if (state is UiState.Success<*>) {
            // Persist the concrete apply result type only for success-path emissions.
            val value = state.value
            if (value != null) {
                value::class.simpleName?.let { putAttribute("result", it) }
            } else {
                putAttribute("result", "null")
            }
        }
    }
}
