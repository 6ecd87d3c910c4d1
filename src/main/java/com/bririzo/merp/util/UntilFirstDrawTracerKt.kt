/*
 * Starts a Firebase Performance trace when the receiver's lifecycle is created and stops it on the
 * first draw. The trace is named "first_draw_" plus the screen name, cut to 100 characters.
 */
@file:JvmName("UntilFirstDrawTracerKt")

package com.bririzo.merp.util

import androidx.lifecycle.LifecycleOwner
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

@JvmOverloads
fun LifecycleOwner.traceUntilFirstDraw(
    screenName: String = this::class.simpleName ?: ""
) {

    var trace: Trace? = null

    UntilFirstDrawTracer(
        lifecycle = lifecycle,
        onStart = {
            trace = FirebasePerformance
                .startTrace("first_draw_$screenName".take(100))
        },
        onFinish = {
            trace?.stop()
        },
    ).setup()
}
