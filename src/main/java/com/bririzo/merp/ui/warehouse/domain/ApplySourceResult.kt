/*
 * Result of applying a scanned source location: set it, with an optional on-hand quantity, or
 * clear it.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpRecord

sealed interface ApplySourceResult {

    data class UpdateSourceLocation(
        val location: ErpRecord,
        val qtyOnHandInLocation: Float?,
    ) : ApplySourceResult

    object NullifySourceLocation : ApplySourceResult

}
