/*
 * Identifies one record to unlink by its id and model name.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpId

data class UnlinkModelRequest(
    val id: ErpId,
    val model: String,
)
