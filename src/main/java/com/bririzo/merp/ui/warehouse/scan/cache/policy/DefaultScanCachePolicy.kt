package com.bririzo.merp.ui.warehouse.scan.cache.policy

import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.util.StockPickingZone

/**
 * Default policy: v17+ AND the per-operation opt-in switch is on.
 *
 * @property versionProvider supplies the server major version.
 * @property settings reader for the per-operation opt-in toggle.
 */
class DefaultScanCachePolicy(
    private val versionProvider: OdooVersionProvider,
    private val settings: ScanCacheSettings
) : ScanCachePolicy {

    override fun isEnabled(zone: StockPickingZone): Boolean {
        // Both conditions must hold; && short-circuits, so the per-zone setting is read only when
        // the version check passes.
        return versionProvider.isV17AndHigher && settings.isScanCacheEnabled(zone)
    }
}
