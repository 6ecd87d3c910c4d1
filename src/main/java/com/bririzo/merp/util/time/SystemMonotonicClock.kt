package com.bririzo.merp.util.time

import android.os.SystemClock

/**
 * Time since boot, sleep included.
 */
object SystemMonotonicClock : MonotonicClock {
    override fun elapsedMs(): Long = SystemClock.elapsedRealtime()
}
