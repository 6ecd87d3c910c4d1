/*
 * Wraps a Firebase Performance Trace, forwarding attributes and metric increments and timing code
 * blocks.
 */
package com.bririzo.merp.util

import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace

@JvmInline
value class TracingScope(val trace: Trace) {
    fun putAttribute(name: String, value: String) = trace.putAttribute(name, value)

    fun incrementMetric(name: String, value: Long) = trace.incrementMetric(name, value)

    inline fun <T> measureMetric(name: String, block: () -> T): T {
        val start = SystemClock.elapsedRealtime()
        return block().also {
            val end = SystemClock.elapsedRealtime()
            val delta = end - start
            // The elapsed milliseconds are added to a metric named with an "_ms" suffix, so "load"
            // becomes "load_ms". Repeated calls add up, and nothing is recorded if the block
            // throws.
            trace.incrementMetric("${name}_ms", delta)
        }
    }
}
