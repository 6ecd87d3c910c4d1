package com.bririzo.merp.ui.warehouse.scan.cache.hardware

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.scan.util.ItemSearchTask
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCachePolicy
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.resolve.PickingScanResolver
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.util.cache.freshness.Cached
import com.bririzo.merp.util.cache.freshness.FreshnessCache
import com.bririzo.merp.util.cache.freshness.RefreshThrottle
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class DefaultSnapshotScanShortCircuit(
    private val scopeId: ErpId,
    private val zone: StockPickingZone,
    private val policy: ScanCachePolicy,
    private val filters: ScanRecordFilters = ScanRecordFilters.NONE,
    private val cache: FreshnessCache<ErpId, PickingScanSnapshot> =
        PickingScanSnapshotCacheProvider.cache,
    private val refreshThrottle: RefreshThrottle =
        RefreshThrottle(DEFAULT_STALE_REFRESH_BACKOFF),
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : SnapshotScanShortCircuit {

    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope, so later prefetches and
     * refreshes can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    /** Last resolver built for a snapshot — rebuilt only when the snapshot changes. */
    private var memo: Pair<PickingScanSnapshot, LocalScanSearch>? = null

    /**
     * Re-read on every call, so a policy change takes effect without rebuilding this object.
     */
    override val isActive: Boolean get() = policy.isEnabled(zone)

    override fun resolve(
        code: String,
        profiles: List<ItemSearchTask.SearchProfile>,
    ): ItemSearchTask.SearchResult? {
        // Returning null sends the caller to the online path; blank codes are never searched
        // locally.
        if (code.isBlank() || !isActive) return null

        // PEEK — a read of the cache without triggering a load; the short-circuit stays on the
        // call thread.
        return when (val peek = cache.lookup(scopeId)) {
            // HIT — search the snapshot locally, reusing the resolver built for it.
            is Cached.Hit -> searchFor(peek.value).search(code, profiles)
            // MISS — no snapshot yet: fall through to the online path.
            Cached.Miss -> null
            // STALE — fall back to the online path and refresh the snapshot in the background.
            is Cached.Stale -> {
                // A stale snapshot is never served, even while its refresh is throttled or
                // running.
                scheduleRefresh()
                null
            }
        }
    }

    override fun prefetch() {
        if (!isActive) return
        scope.launch { cache.ensure(scopeId) }
    }

    /**
     * Starts a background refresh of the snapshot, at most once per [refreshThrottle] window.
     */
    private fun scheduleRefresh() {
        // Repeated stale scans within one window (30 s by default) launch a single refresh; the
        // rest only return null.
        if (!refreshThrottle.tryAcquire()) return
        scope.launch { cache.ensure(scopeId) }
    }

    override fun dispose() {
        // Once cancelled, later launches from prefetch or scheduleRefresh never run, so the object
        // is not reusable.
        scope.cancel()
    }

    private fun searchFor(snapshot: PickingScanSnapshot): LocalScanSearch {
        // Identity check: a new snapshot instance, even an equal one, gets a new resolver, and
        // only the latest pair is kept.
        memo?.let { (cachedSnapshot, cachedSearch) ->
            if (cachedSnapshot === snapshot) return cachedSearch
        }
        return LocalScanSearch(PickingScanResolver(snapshot), filters).also {
            memo = snapshot to it
        }
    }

    companion object {
        /** Minimum gap between background refreshes of a stale snapshot. */
        private val DEFAULT_STALE_REFRESH_BACKOFF = 30.toDuration(DurationUnit.SECONDS)
    }
}
