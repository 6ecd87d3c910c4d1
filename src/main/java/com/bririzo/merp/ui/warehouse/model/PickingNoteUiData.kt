/*
 * Holds a picking note's display text and whether to show it.
 */
package com.bririzo.merp.ui.warehouse.model

data class PickingNoteUiData(
    val note: String,
    val visible: Boolean
)
