/*
 * Message body plus the model name and record id it targets.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpId

data class PostMessageRequest(
    val modelId: ErpId,
    val model: String,
    val body: String,
)
