package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpId

/**
 * modelIds is a list, so one call can target several records.
 */
data class CallButtonRequest(
    val model: String,
    val modelIds: List<ErpId>,
    val action: String,
    val context: Any? = null
)
