/*
 * Holds a model, its record values, field names that default to empty, a fieldOnChange map and a
 * non-null context.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.response.model.ErpRecord

data class CallOnChangeFunctionRequest(
    val model: String,
    val values: ErpRecord,
    val fieldName: Iterable<Any> = emptyList(),
    val fieldOnChange: Map<String, Any>,
    val context: Any
)
