/*
 * Returns a scan search result for a barcode, either straight from the loader or through a
 * freshness cache, depending on a gate checked on each call.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult
import com.bririzo.merp.ui.warehouse.scan.cache.camera.ScanResultKey
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCacheGate
import com.bririzo.merp.util.cache.freshness.Cached
import com.bririzo.merp.util.cache.freshness.FreshnessCache
import com.bririzo.merp.util.cache.freshness.Timestamped

class GetScanSearchResultUseCase(
    private val loader: ScanSearchResultLoader,
    private val cache: FreshnessCache<ScanResultKey, Timestamped<ScanSearchResult>>,
    private val scanCacheGate: ScanCacheGate,
) {

    suspend operator fun invoke(
        barcode: String,
        gs1Allowed: Boolean,
        config: ScanSearchRecordsConfig,
    ): Try<ScanSearchResult> {
        // With the gate off, this code never touches the cache and each call goes to the loader.
        if (!scanCacheGate.isEnabled()) {
            return loader.fetch(barcode, gs1Allowed, config)
        }
        // Barcode, GS1 flag and config together form the key, so the same barcode with another
        // flag is a separate entry.
        val key = ScanResultKey(barcode, gs1Allowed, config)
        // Stale entries are served like hits, unwrapping the timestamped value; a miss becomes an
        // error with no details.
        return when (val entry = cache.ensure(key)) {
            is Cached.Hit -> Try.Success(entry.value.value)
            is Cached.Stale -> Try.Success(entry.value.value)
            Cached.Miss -> Try.Error()
        }
    }
}
