/*
 * Adds the time since the previous emission and the operation items state's class names to an
 * optional performance trace.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.util.UiState
import java.util.concurrent.atomic.AtomicLong

private fun Trace?.traceOperationItemsEmission(
    lastEmissionTime: AtomicLong,
    value: UiState<PickingWaveOperationItems>
) {
    val now = SystemClock.elapsedRealtime()
    // Updated even when the trace is null; for example, last 1000 and now 1250 give a latency of
    // 250 ms.
    val last = lastEmissionTime.getAndSet(now)
    val latency = now - last

    this?.incrementMetric("emission_latency_ms", latency)
    if (this != null) {
        value::class.simpleName?.let { putAttribute("state", it) }
        // Only Success states add a result attribute: the value's class name, or "null".
        if (value is UiState.Success) {
            val result = value.value
            if (result != null) {
                result::class.simpleName?.let { putAttribute("result", it) }
            } else {
                putAttribute("result", "null")
            }
        }
    }
}
