package com.bririzo.merp.ui.warehouse.scan.cache.policy

import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.util.AmplitudeAnalytics

/**
 * Reports the scan-cache state for WO / PM / II as boolean Amplitude user properties.
 *
 * Property mapping:
 *  - `Scan cache: WO` — true if the cache is enabled for **any** WO zone we track:
 *    PICK, OUTPUT, INTERNAL, INPUT, PACK, or ALL.
 *  - `Scan cache: PM` — gate for [StockPickingZone.PACKING].
 *  - `Scan cache: II` — gate for [StockPickingZone.INSTANT_INVENTORY].
 */
object ScanCacheUserProperties {

    /**
     * These strings are the keys sent to Amplitude; changing one reports under a different
     * property.
     */
    private const val PROP_WO = "Scan cache: WO"
    private const val PROP_PM = "Scan cache: PM"
    private const val PROP_II = "Scan cache: II"

    /**
     * Every WO zone we consider as a single "WO" signal. [StockPickingZone.PACKING] and
     * [StockPickingZone.INSTANT_INVENTORY] are excluded since they have their own properties.
     */
    private val WO_ZONES = listOf(
        StockPickingZone.PICK,
        StockPickingZone.OUTPUT,
        StockPickingZone.INTERNAL,
        StockPickingZone.INPUT,
        StockPickingZone.PACK,
        StockPickingZone.ALL
    )

    /**
     * Emits the three boolean properties derived from the live [policy].
     *
     * @param policy the current scan-cache policy.
     */
    @JvmStatic
    fun report(policy: ScanCachePolicy) {
        // any() stops at the first enabled zone, so the remaining WO zones are not queried.
        val woEnabled = WO_ZONES.any { policy.isEnabled(it) }
        AmplitudeAnalytics.setUserProperty(PROP_WO, woEnabled)
        // Each call overwrites all three properties with the policy's answer at that moment.
        AmplitudeAnalytics.setUserProperty(PROP_PM, policy.isEnabled(StockPickingZone.PACKING))
        AmplitudeAnalytics.setUserProperty(PROP_II, policy.isEnabled(StockPickingZone.INSTANT_INVENTORY))
    }
}
