package com.bririzo.merp.ui.warehouse.scan.cache.policy

import com.bririzo.merp.ui.warehouse.util.StockPickingZone

/**
 * Per-operation opt-in toggles for the scan cache.
 *
 * @see com.bririzo.merp.ui.warehouse.util.WHTransferSettings for the current implementation.
 */
interface ScanCacheSettings {

    /**
     * Returns whether the per-operation opt-in switch is on.
     *
     * @param zone the operation bucket whose opt-in flag to read.
     */
    fun isScanCacheEnabled(zone: StockPickingZone): Boolean
}
