/*
 * Allows an action at most once per minInterval on a monotonic clock, and the first call always
 * succeeds.
 */
package com.bririzo.merp.util.cache.freshness

import com.bririzo.merp.util.time.MonotonicClock
import com.bririzo.merp.util.time.SystemMonotonicClock
import kotlin.time.Duration

class RefreshThrottle(
    private val minInterval: Duration,
    private val clock: MonotonicClock = SystemMonotonicClock,
) {
    private val intervalMs = minInterval.inWholeMilliseconds
    private var lastAtMs: Long? = null
    private val lock = Any()

    fun tryAcquire(): Boolean = synchronized(lock) {
        val now = clock.elapsedMs()
        val last = lastAtMs
        // A rejected call leaves lastAtMs unchanged: with interval 1000 and last 5000, 5999 is
        // refused and 6000 allowed.
        if (last != null && now - last < intervalMs) return false
        lastAtMs = now
        true
    }
}
