/*
 * Pairs optional product and pack identifiers, both defaulting to null.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpIdPair

data class ScanSearchData(
    val product: ErpIdPair? = null,
    val pack: ErpIdPair? = null
)
