/*
 * Fetches one value per key, reporting failure as a Try.
 */
package com.bririzo.merp.util.cache.freshness

import com.bririzo.merp.remote.Try

interface CacheLoader<K, V> {
    suspend fun load(key: K): Try<V>
}
