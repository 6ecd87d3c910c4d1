/*
 * Stand-in for firebase-perf's Kotlin helper trace(name) { ... } (not served): runs the block on a
 * started trace and stops the trace when the block ends, also when it throws.
 */
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

inline fun <T> trace(name: String, block: Trace.() -> T): T {
    val trace = Trace.create(name)
    trace.start()
    try {
        return trace.block()
    } finally {
        trace.stop()
    }
}
