package com.bririzo.merp.ui.warehouse.scan.cache.hardware

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.PickingScanSnapshotFactory
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.util.cache.freshness.FreshnessCache

/**
 * Process-wide provider of the single shared [PickingScanSnapshot] cache, keyed by [ErpId].
 * The cache is created lazily by [PickingScanSnapshotFactory] with its default settings.
 */
object PickingScanSnapshotCacheProvider {

    /**
     * The default lazy delegate is synchronized, so the factory runs once, on first access, even
     * under concurrent first reads.
     */
    val cache: FreshnessCache<ErpId, PickingScanSnapshot> by lazy {
        PickingScanSnapshotFactory.create()
    }
}
