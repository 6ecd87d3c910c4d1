package com.bririzo.merp.util

import com.bririzo.merp.remote.dto.response.model.ErpId

/**
 * Data class used as a grouping key for pack operations by product, locations, picking, owner
 * and packages.
 */
private data class PackOperationsGroupData(
        val product: ErpId?,
        val location: ErpId?,
        val destination: ErpId?,
        val picking: ErpId?,
        val owner: ErpId?,
        val sourcePackage: ErpId?,
        val destinationPackage: ErpId?
)
