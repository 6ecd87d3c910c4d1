/*
 * Bundles pending one-to-many operations for draft move lines and draft moves, each empty by
 * default.
 */
package com.bririzo.merp.util

import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation

data class UpdateOperationsData(
    val draftMoveLines: List<OE2ManyOperation> = emptyList(),
    val draftMoves: List<OE2ManyOperation> = emptyList()
)
