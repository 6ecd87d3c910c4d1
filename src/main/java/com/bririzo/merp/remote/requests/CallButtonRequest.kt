package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpId

/**
 * ids is a list, so one call can target several records.
 */
data class CallButtonRequest(
    val model: String,
    val ids: List<ErpId>,
    val method: String,
    val context: Any? = null
)
