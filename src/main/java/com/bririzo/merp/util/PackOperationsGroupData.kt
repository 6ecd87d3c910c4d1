package com.bririzo.merp.util

import com.bririzo.merp.remote.dto.response.model.ErpId

/**
 * Data class used as a grouping key for pack operations by product, locations, picking, owner
 * and packages.
 */
internal data class PackOperationsGroupData(
        val productId: ErpId?,
        val location: ErpId?,
        val dest: ErpId?,
        val picking: ErpId?,
        val owner: ErpId?,
        val sourcePackage: ErpId?,
        val destinationPackage: ErpId?
)
