/*
 * Pairs a record with the model name it targets, plus an optional context that defaults to null.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpRecord

data class CreateModelRequest(
    val record: ErpRecord,
    val model: String,
    val actionContext: Any? = null
)
