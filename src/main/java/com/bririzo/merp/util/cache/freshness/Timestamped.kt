/*
 * Pairs a value with the time it was loaded.
 */
package com.bririzo.merp.util.cache.freshness

data class Timestamped<T>(
    val value: T,
    val loadedAt: Long,
)
