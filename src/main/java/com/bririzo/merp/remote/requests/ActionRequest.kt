/*
 * Carries an action id plus an optional context and extra parameters, both null by default.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpId

data class ActionRequest(
    val actionId: ErpId,
    val actionContext: Any? = null,
    val additionalParams: Map<String, Any>? = null
)
