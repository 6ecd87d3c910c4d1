/*
 * Bundles a model name and an ErpRecord with an optional ErpId, an action context map and a
 * per-key ErpSpecification map; the optional fields default to null.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.request.ErpSpecification
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord

data class WebSaveRequest(
    val modelId: ErpId? = null,
    val record: ErpRecord,
    val model: String,
    val actionContext: Map<String, Any>? = null,
    val specification: Map<String, ErpSpecification>? = null,
)
