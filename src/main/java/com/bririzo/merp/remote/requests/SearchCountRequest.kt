package com.bririzo.merp.remote.requests

/**
 * Request for the total number of records of a model.
 *
 * @property model name of the model to fetch.
 * @property domain domain (filter) to apply.
 *
 * Additional (not required) params:
 * @property actionContext any additional context.
 * @property isAsync async flag, true by default.
 */
data class SearchCountRequest(
    val model: String,
    val actionContext: Map<String, Any>? = null,
    val domain: List<Any> = emptyList(),
    val isAsync: Boolean = true,
)
