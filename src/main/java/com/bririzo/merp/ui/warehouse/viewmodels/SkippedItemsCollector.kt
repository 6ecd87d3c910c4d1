/*
 * Reacts to the answer of a confirm dialog: OK runs the supplied validate action, and any other
 * result reloads the view model's data.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import kotlinx.coroutines.flow.FlowCollector

private class SkippedItemsCollector<T>(
    private val validate: () -> Unit,
    private val model: PickingWaveDetailsViewModel
) : FlowCollector<ConfirmDialogResult> {
    override suspend fun emit(value: ConfirmDialogResult) = when (value) {
        ConfirmDialogResult.OK -> validate()
        else -> model.reloadData()
    }
}
