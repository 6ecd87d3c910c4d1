/*
 * Sorts a possibly absent stored value into Miss, Stale or Hit by comparing its load time with the
 * clock's current elapsed time.
 */
package com.bririzo.merp.util.cache.freshness

import com.bririzo.merp.util.time.MonotonicClock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

class Freshness<T> internal constructor(
    private val ttl: Duration,
    private val loadedAt: (T) -> Long,
    private val clock: MonotonicClock,
) {
    fun classify(value: T?): Cached<T> = when {
        value == null -> Cached.Miss
        // Only an age strictly above ttl is stale: with a 5-minute ttl, an age of exactly 300000
        // ms is still a Hit.
        clock.elapsedMs() - loadedAt(value) > ttl.inWholeMilliseconds -> Cached.Stale(value)
        else -> Cached.Hit(value)
    }

    companion object {
        val DEFAULT_TTL: Duration = 5.minutes
    }
}
