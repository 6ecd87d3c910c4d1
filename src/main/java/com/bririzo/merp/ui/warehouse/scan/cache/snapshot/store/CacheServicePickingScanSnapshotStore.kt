package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.store

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.util.cache.freshness.KeyValueStore

/**
 * Reads and writes a cached [PickingScanSnapshot] through [CacheService]'s transfer cache, keyed
 * by the transfer's ERP id.
 */
internal object CacheServicePickingScanSnapshotStore : KeyValueStore<ErpId, PickingScanSnapshot> {
    /**
     * Returns null both when the transfer has no cache data and when that data holds no snapshot.
     */
    override fun get(key: ErpId): PickingScanSnapshot? =
        CacheService.getTransferCacheData(key)?.pickingScanSnapshot

    override fun put(key: ErpId, value: PickingScanSnapshot) {
        CacheService.cachePickingScanSnapshot(key, value)
    }
}
