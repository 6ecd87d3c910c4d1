/*
 * One product line in a return. It holds the to-do and done quantities, the move, and a refund
 * flag that defaults to true.
 */
package com.bririzo.merp.ui.warehouse.adapters

import com.bririzo.merp.remote.dto.response.model.ErpId

data class ReturnPickingLine(
    val productId: ErpId,
    val name: String,
    val todoQuantity: Float,
    val doneQuantity: Float,
    val toRefund: Boolean = true,
    val moveId: ErpId,
)
