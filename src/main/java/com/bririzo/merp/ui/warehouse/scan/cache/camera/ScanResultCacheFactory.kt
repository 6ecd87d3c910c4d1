package com.bririzo.merp.ui.warehouse.scan.cache.camera

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.domain.ScanSearchResultLoader
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult
import com.bririzo.merp.util.cache.freshness.CacheLoader
import com.bririzo.merp.util.cache.freshness.Freshness
import com.bririzo.merp.util.cache.freshness.FreshnessCache
import com.bririzo.merp.util.cache.freshness.KeyValueStore
import com.bririzo.merp.util.cache.freshness.Timestamped
import com.bririzo.merp.util.time.MonotonicClock
import com.bririzo.merp.util.time.SystemMonotonicClock
import kotlin.time.Duration

/**
 * Wraps [loader] in a [FreshnessCache] keyed by [ScanResultKey], stamping
 * each fresh load with [clock]'s reading and attaching a freshness predicate
 * driven by [ttl]. [store] and [clock] are injectable; [clock] defaults to the
 * system monotonic clock.
 */
object ScanResultCacheFactory {

    /**
     * Every call builds a separate cache over the given store. Keys already in that store are
     * visible to it.
     */
    fun create(
        loader: ScanSearchResultLoader,
        store: KeyValueStore<ScanResultKey, Timestamped<ScanSearchResult>>,
        ttl: Duration = Freshness.DEFAULT_TTL,
        clock: MonotonicClock = SystemMonotonicClock,
    ): FreshnessCache<ScanResultKey, Timestamped<ScanSearchResult>> {
        val underlying = object : CacheLoader<ScanResultKey, Timestamped<ScanSearchResult>> {
            // The stamp is taken after the fetch returns, so an entry's age counts from when the
            // result arrived. A failed fetch is passed on with no timestamp.
            override suspend fun load(key: ScanResultKey): Try<Timestamped<ScanSearchResult>> =
                loader.fetch(key.code, key.gs1Allowed, key.config)
                    .mapCatching { value -> Timestamped(value, loadedAt = clock.elapsedMs()) }
        }
        // Freshness reads the same clock that stamped loadedAt, so ages are measured on one
        // timeline.
        return FreshnessCache(underlying, store, Freshness(ttl, { it.loadedAt }, clock))
    }
}
