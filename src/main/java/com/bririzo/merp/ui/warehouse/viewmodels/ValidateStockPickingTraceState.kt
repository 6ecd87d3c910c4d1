/*
 * On each UI state, adds the time since the previous emission as a metric on the trace held in
 * scope, and tags that trace with the state's class name and, for Success, the value's class name
 * or "null".
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.os.SystemClock

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.util.UiState

import java.util.concurrent.atomic.AtomicLong

import kotlin.jvm.internal.Ref

internal class ValidateStockPickingTraceState(
    private val lastEmissionTime: AtomicLong,
    private val scope: Ref.ObjectRef<Trace?>
) : suspend (UiState<*>) -> Unit {

    override suspend fun invoke(state: UiState<*>) {
        val nowMs = SystemClock.elapsedRealtime()
        // getAndSet stores now and returns the prior time in one atomic step; e.g. prior 1500, now
        // 1800 adds 300 ms.
        val previousEmissionMs = lastEmissionTime.getAndSet(nowMs)
        scope.element?.incrementMetric(
            "emission_latency_ms",
            nowMs - previousEmissionMs
        )
        val scopeTrace = scope.element
        if (scopeTrace != null) {
            state::class.simpleName?.let { scopeTrace.putAttribute("state", it) }
            if (state is UiState.Success<*>) {
                val value = state.value
                if (value != null) {
                    value::class.simpleName?.let { scopeTrace.putAttribute("result", it) }
                } else {
                    scopeTrace.putAttribute("result", "null")
                }
            }
        }
    }
}
