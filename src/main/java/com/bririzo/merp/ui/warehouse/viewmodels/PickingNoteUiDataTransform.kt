/*
 * Builds picking note UI data from a string, which stays enabled only while isDone is false.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PickingNoteUiData

internal fun pickingNoteUiDataTransform(
    it: String,
    isDone: Boolean,
) = PickingNoteUiData(
    value = it,
    isEnabled = !isDone,
)
