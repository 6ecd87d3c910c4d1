package com.bririzo.merp.ui.warehouse.scan.cache.policy

import android.content.Context
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider

/**
 * Factory for [ScanCachePolicy]. Wires the two signal sources together:
 *  - [OdooVersionProvider] from [ErpService].
 *  - [ScanCacheSettings] (per-zone opt-in) from [com.bririzo.merp.ui.warehouse.util.WHTransferSettings].
 */
object ScanCachePolicyProvider {

    /**
     * Builds a [ScanCachePolicy] backed by [ErpService] version detection and
     * [com.bririzo.merp.ui.warehouse.util.WHTransferSettings] opt-in toggles.
     *
     * @param context any context; only [android.content.Context.getApplicationContext] is retained.
     * @return a new policy instance.
     */
    @JvmStatic
    fun create(context: Context): ScanCachePolicy {
        // The version source is captured when the policy is created, not looked up per check.
        val versionProvider: OdooVersionProvider = ErpService.getInstance()
        // Only the application context is kept by the adapter, so an Activity passed here is not
        // retained.
        val settings = WHTransferSettingsScanCacheSettings(context)
        // A fresh policy every call; nothing here is cached or shared.
        return DefaultScanCachePolicy(versionProvider, settings)
    }
}
