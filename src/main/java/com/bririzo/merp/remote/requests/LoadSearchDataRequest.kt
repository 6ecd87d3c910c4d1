/*
 * Holds the parameters for a search on a model; unlike LoadDataRequest, context comes before
 * domain and paging may be null.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.request.ErpPageController

/**
 * Java overloads drop defaults from the end, so setting isAsync from Java needs every earlier
 * argument.
 */
data class LoadSearchDataRequest @JvmOverloads constructor(
    val model: String,
    val fields: Set<String>,
    val context: Any? = null,
    val domain: Any? = null,
    val pageController: ErpPageController? = null,
    val limit: Long? = null,
    val isAsync: Boolean = true
)
