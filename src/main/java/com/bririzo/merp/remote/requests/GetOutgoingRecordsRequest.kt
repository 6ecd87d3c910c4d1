package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpId

/**
 * Only id and isWave are required; limit defaults to zero, field sets to null.
 */
data class GetOutgoingRecordsRequest(
    val id: ErpId,
    val isWave: Boolean,
    val limit: Long = 0,
    val packageLevelFields: Set<String>? = null,
    val operationFields: Set<String>? = null
)
