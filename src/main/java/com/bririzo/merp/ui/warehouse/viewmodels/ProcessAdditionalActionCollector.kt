/*
 * Adapts popup-dialog states into additional-action states for a downstream collector. A success
 * shows a warning confirm dialog with the popup text and a cancel label, then passes on
 * AdditionalActionNone. Any other state is passed on unchanged through a cast.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.domain.PopupDialogData
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

class ProcessAdditionalActionCollector(private val downstream: FlowCollector<UiState<AdditionalActionResult>>, private val viewModel: PickingWaveDetailsViewModel) : FlowCollector<UiState<PopupDialogData>> {

    /**
     * The cast below is unchecked because generic types are erased, and only non-Success states
     * reach it.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(uiState: UiState<PopupDialogData>) {
        val result: UiState<AdditionalActionResult> = if (uiState is UiState.Success) {
            // A popup result is shown as a warning dialog and then treated as "no action"
            viewModel.confirmDialog(
                ConfirmDialogData(
                    Label.StringResLabel(R.string.warning),
                    Label.StringLabel(uiState.value.messageText),
                    negativeLabel = Label.StringResLabel(R.string.cancel)
                )
            )
            UiState.Success(AdditionalActionResult.AdditionalActionNone)
        } else {
            uiState as UiState<AdditionalActionResult>
        }
        // Exactly one state is forwarded for each upstream state, in the same order.
        downstream.emit(result)
    }
}
