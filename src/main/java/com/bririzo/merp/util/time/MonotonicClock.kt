package com.bririzo.merp.util.time

/**
 * Milliseconds from a clock that never goes back, for measuring ages and intervals.
 */
interface MonotonicClock {
    fun elapsedMs(): Long
}
