/*
 * Serializable argument naming a picking, move and move line, plus a Float quantity.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.remote.dto.response.model.ErpId
import java.io.Serializable

data class MultiPackageDialogData(
    val pickingId: ErpId,
    val moveId: ErpId,
    val moveLineId: ErpId,
    val quantity: Float,
) : Serializable
