/*
 * Wires one process-wide scan result cache and hands out use cases built on it. A bounded LRU
 * store holds timestamped results; the server loader is built lazily, and the cache is then built
 * lazily from that loader and the same store. Every use case shares this loader and cache, and
 * clear empties the store the cache reads from.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.camera

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.scan.filter.strategy.ErpRecordFilterStrategyRegistry
import com.bririzo.merp.ui.warehouse.domain.GetScanSearchResultUseCase
import com.bririzo.merp.ui.warehouse.domain.ScanSearchResultLoader
import com.bririzo.merp.ui.warehouse.domain.ServerScanSearchResultLoader
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.repositories.InfoRepositoryImpl
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCacheGate
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.cache.freshness.FreshnessCache
import com.bririzo.merp.util.cache.freshness.LruKeyValueStore
import com.bririzo.merp.util.cache.freshness.Timestamped

import kotlin.jvm.JvmStatic

/**
 * Scan's wiring of the generic freshness cache: a process-scoped LRU keyed by
 * [ScanResultKey], the default freshness TTL, and a server-backed
 * [ServerScanSearchResultLoader] on a miss.
 */
object ScanResultCacheProvider {

    // Upper bound on cached scan results.
    private const val MAX_ENTRIES = 512

    /**
     * Shared by the cache and clear, so clearing here empties what the cache holds.
     */
    private val store = LruKeyValueStore<ScanResultKey, Timestamped<ScanSearchResult>>(MAX_ENTRIES)

    // Built on first use.
    private val loader: ScanSearchResultLoader by lazy {
        val service = DataService()
        // The value is unwrapped with !! below, so a null instance throws during lazy
        // initialization and the loader is not created.
        val fieldsProvider = FieldsProvider.getInstance()
        val repository: InfoRepository = InfoRepositoryImpl()
        ServerScanSearchResultLoader(
            infoRepository = repository,
            productFilter = ErpRecordFilterStrategyRegistry.getDefault(service, fieldsProvider!!).resolve("product.product"),
            fieldsProvider = fieldsProvider
        )
    }

    /**
     * The first access also builds loader, since create needs it.
     */
    private val cache: FreshnessCache<ScanResultKey, Timestamped<ScanSearchResult>> by lazy {
        ScanResultCacheFactory.create(loader, store)
    }

    /**
     * Each call builds a new use case, but only the gate differs between them.
     */
    fun useCase(gate: ScanCacheGate) = GetScanSearchResultUseCase(loader, cache, gate)

    // Drops all cached scan results.
    @JvmStatic
    fun clear() = store.clear()
}
