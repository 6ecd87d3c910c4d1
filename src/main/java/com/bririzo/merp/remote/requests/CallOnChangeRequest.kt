/*
 * This is a plain class rather than a data class, so equality is by identity, and fieldOnChange
 * may hold null values.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpRecord

class CallOnChangeRequest(
    val model: String,
    val values: ErpRecord,
    val fieldName: List<String>,
    val fieldOnChange: Map<String, Any?>,
    val context: Any
)
