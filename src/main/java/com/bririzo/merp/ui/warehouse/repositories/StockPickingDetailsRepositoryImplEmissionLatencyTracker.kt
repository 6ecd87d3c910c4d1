/*
 * Adds the milliseconds since the previous call to a trace metric; nothing is recorded without a
 * trace.
 */
package com.bririzo.merp.ui.warehouse.repositories

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

suspend fun emissionLatencyTracker(
    lastEmissionTime: AtomicLong,
    scope: Ref.ObjectRef<Trace?>
) {

    // Time elapsed since the previous emission
    val now = SystemClock.elapsedRealtime()
    // Atomic swap gives each call its own previous stamp.
    val last = lastEmissionTime.getAndSet(now)

    scope.element?.incrementMetric("emission_latency_ms", now - last)
}
