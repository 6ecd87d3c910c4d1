/*
 * Binds a policy to one zone as a gate that re-asks the policy on each call.
 */
@file:JvmName("ScanCachePolicyKt")

package com.bririzo.merp.ui.warehouse.scan.cache.policy

import com.bririzo.merp.ui.warehouse.util.StockPickingZone

fun ScanCachePolicy.forZone(zone: StockPickingZone): ScanCacheGate =
    ScanCacheGate { isEnabled(zone) }
