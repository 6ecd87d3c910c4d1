package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * Only model and names are required; the other three default to null.
 */
data class GetDefaultValuesRequest(
    val model: String,
    val names: Set<String>,
    val actionContext: Any? = null,
    val defaultRecord: ErpRecord? = null,
    val lotSequenceId: ErpIdPair? = null
)
