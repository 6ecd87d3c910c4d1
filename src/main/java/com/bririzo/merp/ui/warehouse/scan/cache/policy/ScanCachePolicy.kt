package com.bririzo.merp.ui.warehouse.scan.cache.policy

import com.bririzo.merp.ui.warehouse.util.StockPickingZone

/**
 * Decides whether a given PT / PM / II operation uses the scan cache.
 */
interface ScanCachePolicy {

    /**
     * Returns true when this zone should read-and-cache the inventory snapshot.
     *
     * @param zone the PT / PM / II operation bucket.
     */
    fun isEnabled(zone: StockPickingZone): Boolean
}
