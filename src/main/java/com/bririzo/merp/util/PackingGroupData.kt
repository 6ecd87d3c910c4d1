/*
 * Bundles nullable ERP identifiers for product, lot, locations, owner, packages and an optional
 * move; data-class equality compares all eight fields.
 */
package com.bririzo.merp.util

import com.bririzo.merp.remote.dto.response.model.ErpId

data class PackingGroupData(
    val productId: ErpId?,
    val lot: ErpId?,
    val location: ErpId?,
    val dest: ErpId?,
    val owner: ErpId?,
    val sourcePackage: ErpId?,
    val destinationPackage: ErpId?,
    val moveId: ErpId? = null
)
