/*
 * Holds the inputs for one search-read request as an immutable value.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.request.ErpPageController

/**
 * Only model and pageController are required; the other fields default to null, and isAsync
 * defaults to true.
 */
data class WebSearchReadRequest(
    val model: String,
    val actionContext: Map<String, Any>? = null,
    val domain: Any? = null,
    val specification: Map<String, Any>? = null,
    val pageController: ErpPageController,
    val isAsync: Boolean = true,
)
