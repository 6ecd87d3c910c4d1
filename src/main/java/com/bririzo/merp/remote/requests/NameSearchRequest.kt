/*
 * Name-search parameters for one model; domain, context and limit are optional.
 */
package com.bririzo.merp.remote.requests

data class NameSearchRequest(
    val query: String = "",
    val model: String,
    val domain: List<Any>? = null,
    val actionContext: Any? = null,
    val limit: Long? = null,
)
