package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingNoteUiData

/**
 * Combines the picking note with its expanded flag into the UI data.
 */
internal class PickingNoteUiDataCombiner : suspend (String?, Boolean) -> PickingNoteUiData {
    /**
     * collapsed is the inverse of expanded. A null message passes through unchanged.
     */
    override suspend fun invoke(message: String?, expanded: Boolean): PickingNoteUiData =
        PickingNoteUiData(
            message = message,
            collapsed = expanded.not(),
        )
}
