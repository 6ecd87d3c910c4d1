package com.bririzo.merp.ui.warehouse.scan.cache.policy

import android.content.Context
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings

/**
 * Production adapter over
 * [com.bririzo.merp.ui.warehouse.util.WHTransferSettings]. Reads the opt-in switch on every
 * call so runtime toggles are honoured without re-instantiating the policy.
 *
 * Holds the application context internally to avoid leaking an Activity reference.
 *
 * @property appContext application-scope context captured at construction time.
 */
class WHTransferSettingsScanCacheSettings(context: Context) : ScanCacheSettings {

    /**
     * Holding the application context keeps no Activity alive after it is destroyed.
     */
    private val appContext = context.applicationContext

    override fun isScanCacheEnabled(zone: StockPickingZone): Boolean {
        // Looked up on every call, never cached, so a toggle change applies on the next check.
        return WHTransferSettings.getInstance(appContext, zone).isScanCacheEnabled
    }
}
