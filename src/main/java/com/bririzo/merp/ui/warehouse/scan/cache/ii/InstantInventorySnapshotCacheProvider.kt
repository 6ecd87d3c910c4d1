package com.bririzo.merp.ui.warehouse.scan.cache.ii

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.PickingScanSnapshotFactory
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.util.cache.freshness.FreshnessCache
import com.bririzo.merp.util.cache.freshness.LruKeyValueStore

/**
 * Process-wide snapshot cache for InstantInventoryScan cold-resolve hit.
 */
object InstantInventorySnapshotCacheProvider {

    /** Cap on cached location keys. */
    private const val MAX_CACHED_LOCATIONS = 8

    /** Backing store: created once. */
    private val store = LruKeyValueStore<ErpId, PickingScanSnapshot>(
        maxSize = MAX_CACHED_LOCATIONS,
    )

    /** The cache. Built lazily from the loader on first access. */
    val cache: FreshnessCache<ErpId, PickingScanSnapshot> by lazy {
        // Built lazily but backed by the eagerly created store, so invalidate and clear work even
        // before the cache is first accessed.
        PickingScanSnapshotFactory.create(
            loader = InstantInventorySnapshotLoader(),
            store = store,
        )
    }

    /** Drop the cached entry for one location. */
    @JvmStatic
    fun invalidate(locationId: ErpId) {
        // Acts on the shared store the cache reads from.
        store.remove(locationId)
    }

    /** Drop every cached entry. */
    @JvmStatic
    fun clear() {
        store.clear()
    }
}
