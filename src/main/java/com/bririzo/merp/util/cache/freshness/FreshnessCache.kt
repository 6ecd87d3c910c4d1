/*
 * Serves values from the store and reloads Stale or Miss entries through the loader, letting only
 * one coroutine per key load while others on the same key wait and then re-read the store.
 */
package com.bririzo.merp.util.cache.freshness

import com.bririzo.merp.remote.Try
import com.bririzo.merp.util.Logger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred

private const val TAG = "FreshnessCache"

class FreshnessCache<K : Any, V>(
    private val loader: CacheLoader<K, V>,
    private val store: KeyValueStore<K, V>,
    private val freshness: Freshness<V>,
) {
    private val inFlight = ConcurrentHashMap<K, CompletableDeferred<Unit>>()

    fun lookup(key: K): Cached<V> = freshness.classify(store.get(key))

    suspend fun ensure(key: K): Cached<V> {
        val current = lookup(key)
        if (current is Cached.Hit) return current

        val deferred = CompletableDeferred<Unit>()
        // putIfAbsent picks a single loader per key; every later caller gets that loader's
        // deferred instead.
        val existing = inFlight.putIfAbsent(key, deferred)
        if (existing != null) {
            existing.await()
            // If the load failed, waiters see the old Stale value or Miss.
            return lookup(key)
        }
        try {
            // Re-check: another caller may have filled it
            // before this one registered as in flight.
            val raced = lookup(key)
            if (raced is Cached.Hit) return raced

            when (val result = loader.load(key)) {
                is Try.Success -> store.put(key, result.value)
                is Try.Error ->
                    Logger.w(TAG, "Cache load failed for key $key", result.error)
            }
        } finally {
            // Removing the entry before completing means woken waiters never find this finished
            // deferred in the map.
            inFlight.remove(key)
            deferred.complete(Unit)
        }
        return lookup(key)
    }
}
