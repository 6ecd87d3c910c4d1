/*
 * Wires up the picking scan snapshot cache. The default-argument create builds the loading chain
 * and hands it to the second create. That chain is one assembler and one remote data source
 * feeding a web-read loader and a fan-out loader under a version-aware loader. The second create
 * wraps any loader, store, TTL and clock into a FreshnessCache.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.DataServiceSnapshotRemoteDataSource
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.DefaultSnapshotCapabilities
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.PickingScanSnapshotAssembler
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.PickingScanSnapshotLoader
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotCapabilities
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotRemoteDataSource
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.VersionAwarePickingScanSnapshotLoader
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.fanout.FanOutPickingScanSnapshotLoader
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.webread.WebReadPickingScanSnapshotLoader
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.store.CacheServicePickingScanSnapshotStore
import com.bririzo.merp.util.cache.freshness.CacheLoader
import com.bririzo.merp.util.cache.freshness.Freshness
import com.bririzo.merp.util.cache.freshness.FreshnessCache
import com.bririzo.merp.util.cache.freshness.KeyValueStore
import com.bririzo.merp.util.time.MonotonicClock
import com.bririzo.merp.util.time.SystemMonotonicClock
import kotlin.time.Duration

object PickingScanSnapshotFactory {

    /**
     * Default arguments are evaluated on each call, so ErpService.getInstance() is looked up only
     * when no version provider is passed; callers such as tests can replace the store, provider,
     * capabilities, TTL and clock.
     */
    fun create(
        store: KeyValueStore<ErpId, PickingScanSnapshot> = CacheServicePickingScanSnapshotStore,
        versionProvider: OdooVersionProvider = ErpService.getInstance(),
        capabilities: SnapshotCapabilities = DefaultSnapshotCapabilities,
        ttl: Duration = Freshness.DEFAULT_TTL,
        clock: MonotonicClock = SystemMonotonicClock,
    ): FreshnessCache<ErpId, PickingScanSnapshot> {
        // The assembler stamps loadedAt with this clock, and the same clock goes to Freshness
        // below, so a snapshot's age is measured on the same time base that stamped it.
        val assembler = PickingScanSnapshotAssembler(clock = clock)
        // One data source instance shared by both strategies.
        val dataSource: SnapshotRemoteDataSource = DataServiceSnapshotRemoteDataSource()
        // Both strategies get the same capabilities and assembler, so whichever of the two is used
        // yields snapshots built from the same field choices and timestamped the same way.
        val loader = VersionAwarePickingScanSnapshotLoader(
            versionProvider = versionProvider,
            webReadLoader = WebReadPickingScanSnapshotLoader(dataSource, capabilities, assembler),
            fanOutLoader = FanOutPickingScanSnapshotLoader(dataSource, capabilities, assembler),
        )
        return create(loader = loader, store = store, ttl = ttl, clock = clock)
    }

    /**
     * Accepts any PickingScanSnapshotLoader. The anonymous CacheLoader only forwards load,
     * adapting that loader to the cache's loader interface. Freshness is given ttl, the clock, and
     * PickingScanSnapshot::loadedAt so it can read each snapshot's load time.
     */
    fun create(
        loader: PickingScanSnapshotLoader,
        store: KeyValueStore<ErpId, PickingScanSnapshot>,
        ttl: Duration = Freshness.DEFAULT_TTL,
        clock: MonotonicClock = SystemMonotonicClock,
    ): FreshnessCache<ErpId, PickingScanSnapshot> = FreshnessCache(
        loader = object : CacheLoader<ErpId, PickingScanSnapshot> { override suspend fun load(key: ErpId) = loader.load(key) },
        store = store,
        freshness = Freshness(ttl = ttl, loadedAt = PickingScanSnapshot::loadedAt, clock = clock),
    )
}
