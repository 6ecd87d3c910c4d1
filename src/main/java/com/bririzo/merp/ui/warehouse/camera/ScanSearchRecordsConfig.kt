/*
 * Holds the location and lot search settings. It flattens them into an identity list, converting
 * ids to canonical values so that equal ids give equal lists.
 */
package com.bririzo.merp.ui.warehouse.camera

import com.bririzo.merp.remote.dto.response.model.ErpId

data class ScanSearchRecordsConfig @JvmOverloads constructor(
    val locationConfig: LocationConfig = LocationConfig(),
    val lotConfig: LotConfig = LotConfig()
) {
    data class LocationConfig(val warehouseId: ErpId? = null) {
        internal fun cacheIdentity(): List<Any?> = listOf(warehouseId.canonicalId())
    }

    data class LotConfig(val companyId: ErpId? = null) {
        internal fun cacheIdentity(): List<Any?> = listOf(companyId.canonicalId())
    }

    /**
     * Location entries come first and lot entries second. For example, warehouse 5 and no company
     * gives [5L, null].
     */
    internal fun cacheIdentity(): List<Any?> {
        return locationConfig.cacheIdentity() + lotConfig.cacheIdentity()
    }
}
