package com.bririzo.merp.ui.warehouse.scan.cache.policy

import android.content.Context
import com.bririzo.merp.ui.warehouse.util.StockPickingZone

/**
 * Java-friendly entry point for obtaining a [ScanCacheGate] for a given [StockPickingZone].
 *
 * Intended use from Java:
 * ```java
 * ScanCacheGate gate = ScanCacheGates.forZone(context, zone);
 * if (!gate.isEnabled()) { ... }
 * ```
 *
 * Kotlin call sites can use `ScanCachePolicyProvider.create(context).forZone(zone)` — same
 * behaviour.
 */
object ScanCacheGates {

    /**
     * Builds a new policy on each call, so every gate captures the ErpService instance current at
     * that moment.
     */
    @JvmStatic
    fun forZone(context: Context, zone: StockPickingZone): ScanCacheGate =
        ScanCachePolicyProvider.create(context).forZone(zone)
}
