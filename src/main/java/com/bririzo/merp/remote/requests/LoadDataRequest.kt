/*
 * Holds the parameters for loading a model's fields; only model and fields are required.
 */
package com.bririzo.merp.remote.requests

import com.bririzo.merp.remote.dto.request.ErpPageController

data class LoadDataRequest @JvmOverloads constructor(
    val model: String,
    val fields: Set<String>,
    val domain: Any? = null,
    val context: Any? = null,
    val pageController: ErpPageController = ErpPageController.unlimitedUnsorted(),
    val showErrorDialog: Boolean = true
)
