/*
 * Wraps flows and single blocks in Firebase Performance traces. The flow wrappers start a trace
 * when collection begins, add the milliseconds between emissions to an emission_latency_ms
 * counter, pass each value and a TracingScope over the trace to an optional callback, and stop the
 * trace when the flow ends. measureTrace does the same for one synchronous block, and
 * withTraceUiState also records which UiState subtype was emitted last.
 */
package com.bririzo.merp.util

import android.os.SystemClock
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

fun <T> Flow<T>.withTrace(
    name: String,
    attributes: Map<String, String> = emptyMap(),
    onEach: TracingScope.(T) -> Unit = {},
): Flow<T> {
    var trace: Trace? = null
    val lastEmissionTime = AtomicLong(0L)

    return this
        .onStart {
            // Only the last 100 characters of the name are kept, so overlong names lose their
            // start rather than their end.
            trace = FirebasePerformance.startTrace(name.takeLast(100))
            attributes.forEach { (key, value) ->
                trace?.putAttribute(key, value)
            }
            lastEmissionTime.set(SystemClock.elapsedRealtime())
        }
        .onEach { value ->
            // Time since the previous emission (or since the flow started)
            val now = SystemClock.elapsedRealtime()
            // getAndSet returns the previous stamp and stores now; the metric is a running sum, so
            // emissions 250 ms and 300 ms after start add 250 then 50, for 300 in total.
            val latency = now - lastEmissionTime.getAndSet(now)
            trace?.incrementMetric("emission_latency_ms", latency)
            trace?.let { TracingScope(it).onEach(value) }
        }
        .onCompletion {
            // onCompletion runs on normal end, on failure and on cancellation, so the trace is
            // stopped in each case.
            trace?.stop()
        }
}

fun <T> measureTrace(
    name: String,
    block: TracingScope.() -> T
): T {
    val trace = Trace.create(name.takeLast(100))
    trace.start()
    return try {
        TracingScope(trace).block()
    } finally {
        trace.stop()
    }
}

fun <T> Flow<UiState<T>>.withTraceUiState(
    name: String,
    attributes: Map<String, String> = emptyMap(),
    onEach: TracingScope.(UiState<T>) -> Unit = {},
): Flow<UiState<T>> {
    var trace: Trace? = null
    val lastEmissionTime = AtomicLong(0L)

    return this
        .onStart {
            trace = FirebasePerformance.startTrace(name.takeLast(100))
            attributes.forEach { (key, value) ->
                trace?.putAttribute(key, value)
            }
            lastEmissionTime.set(SystemClock.elapsedRealtime())
        }
        .onEach { value ->
            // Time since the previous emission (or since the flow started)
            val now = SystemClock.elapsedRealtime()
            val latency = now - lastEmissionTime.getAndSet(now)
            trace?.incrementMetric("emission_latency_ms", latency)
            trace?.let {
                // This attribute is overwritten on each emission, so the trace keeps the class
                // name of the last state; anonymous classes have no simple name and are skipped.
                value::class.simpleName?.let { stateName -> it.putAttribute("state", stateName) }
                if (value is UiState.Success) {
                    val result = value.value
                    if (result != null) {
                        result::class.simpleName?.let { resultName -> it.putAttribute("result", resultName) }
                    } else {
                        it.putAttribute("result", "null")
                    }
                }
                TracingScope(it).onEach(value)
            }
        }
        .onCompletion {
            trace?.stop()
        }
}
