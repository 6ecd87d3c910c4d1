/*
 * Immutable input bundle: a required picking id, an optional location id, and one2many create
 * operations for product return moves.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation
import com.bririzo.merp.remote.dto.response.model.ErpId

data class CreateReturnsData(
    val locationId: ErpId? = null,
    val pickingId: ErpId,
    val productReturnMoves: List<OE2ManyCreateOperation>
)
