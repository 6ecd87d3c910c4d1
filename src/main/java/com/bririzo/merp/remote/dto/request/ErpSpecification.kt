/*
 * Request body holding one record, which Gson serializes under the JSON key fields.
 */
package com.bririzo.merp.remote.dto.request

import com.google.gson.annotations.SerializedName
import com.bririzo.merp.remote.dto.response.model.ErpRecord

data class ErpSpecification(
    @SerializedName("fields")
    val fields: ErpRecord = ErpRecord()
)
