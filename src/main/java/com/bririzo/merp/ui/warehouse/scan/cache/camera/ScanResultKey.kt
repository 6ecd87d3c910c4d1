package com.bririzo.merp.ui.warehouse.scan.cache.camera

import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig

/**
 * @property code the scanned barcode (the lookup key).
 * @property config search settings; its cache identity is part of the key's identity.
 */
class ScanResultKey(
    val code: String,
    val gs1Allowed: Boolean,
    val config: ScanSearchRecordsConfig,
) {
    /**
     * Computed once at construction, so equality and hash stay fixed while the key sits in the
     * store.
     */
    private val identity: List<Any?> = listOf(code, gs1Allowed) + config.cacheIdentity()

    override fun equals(other: Any?): Boolean = this === other || (other is ScanResultKey && identity == other.identity)

    override fun hashCode(): Int = identity.hashCode()
}
