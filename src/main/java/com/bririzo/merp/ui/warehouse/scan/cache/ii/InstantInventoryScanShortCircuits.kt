/*
 * Builds snapshot short-circuits for the instant-inventory zone, each scoped to a single location
 * id. Only the lot filter is set, tied to the selected product; products, locations and packages
 * accept every record.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.ii

import android.content.Context
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.DefaultSnapshotScanShortCircuit
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.ScanRecordFilters
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.SnapshotScanShortCircuit
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.lotForProduct
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCachePolicy
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCachePolicyProvider
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.util.cache.freshness.FreshnessCache

/**
 * Single entry point for choosing InstantInventoryScan's scan-snapshot hit policy.
 *
 * InstantInventoryScan passes the currently selected product lazily so lot/serial
 * lookups remain product-specific.
 */
object InstantInventoryScanShortCircuits {

    /**
     * The annotations let Java callers omit the last two arguments. The context is then used only
     * to create the default policy. Calls that keep the default cache share
     * InstantInventorySnapshotCacheProvider's process-wide cache.
     */
    @JvmStatic
    @JvmOverloads
    fun forLocation(
        context: Context,
        locationId: ErpId,
        currentProductId: () -> ErpId?,
        policy: ScanCachePolicy = ScanCachePolicyProvider.create(context),
        cache: FreshnessCache<ErpId, PickingScanSnapshot> = InstantInventorySnapshotCacheProvider.cache,
    ): SnapshotScanShortCircuit = DefaultSnapshotScanShortCircuit(
        scopeId = locationId,
        zone = StockPickingZone.INSTANT_INVENTORY,
        policy = policy,
        filters = ScanRecordFilters {
            // The function is passed, not its current value, so the product is read again on every
            // lot check; while it returns null, every lot passes.
            lots = lotForProduct(currentProductId)
        },
        cache = cache,
    )
}
