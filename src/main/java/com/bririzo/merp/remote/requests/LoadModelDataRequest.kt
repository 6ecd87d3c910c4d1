/*
 * Names the fields to read for the given ids of one model, with no defaults.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpId

data class LoadModelDataRequest(
    val model: String,
    val ids: List<ErpId>,
    val fields: Set<String>
)
