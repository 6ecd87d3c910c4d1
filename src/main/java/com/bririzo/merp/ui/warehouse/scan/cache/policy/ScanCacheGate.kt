/*
 * Zero-argument on/off check; DISABLED is a shared gate that always answers false.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.policy

fun interface ScanCacheGate {
    fun isEnabled(): Boolean

    companion object {
        @JvmField
        val DISABLED: ScanCacheGate = ScanCacheGate { false }
    }
}
