/*
 * Resets a pack operation's done quantity each time a value is collected. It asks the screen to
 * show a dialog, turns the user's choice into a quantity, and runs that quantity through the reset
 * transform while the loading state is tracked. Lines with both a lot and a lot name get a yes/no
 * confirmation. Other lines get a number picker fed with the product value and integer quantities.
 * A performance trace times the whole run.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.util.collectUiState
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.launch

internal class ResetQtyFlowCollector(
    private val viewModel: PickingWaveDetailsViewModel,
    private val item: TransferOperationItem.PackOperationItem,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Emits the quantity chosen in the dialog, or completes without a value when cancelled
        val resetQtyFlow = callbackFlow {
            // Both lot and lotName must be non-null for the confirmation path; if either is null,
            // the number picker is used.
            val data = if (item.packOperation.lot != null && item.packOperation.lotName != null) {
                // Batch product
                PickingWaveDetailsScreenAction.ShowConfirmDialog(
                    ConfirmDialogData(
                        Label.StringResLabel(R.string.undone_product),
                        Label.StringResLabel(R.string.reset_qty_line),
                        Label.StringResLabel(R.string.undone),
                        Label.StringResLabel(R.string.cancel),
                    ),
                ) { result ->
                    launch {
                        if (result == ConfirmDialogResult.OK) {
                            Events.eventBatchDetails("undone")
                            // Confirming sends 0, so the quantity resets to zero. Cancelling only
                            // closes, so the flow ends empty and nothing downstream runs.
                            send(0)
                        }
                        close()
                    }
                }
            } else {
                PickingWaveDetailsScreenAction.ShowResetQtyNumberPickerDialog(
                    item.packOperation.product.value,
                    item.packOperation.productQTY.toInt(),
                    item.packOperation.doneQTY.toInt(),
                    { qty ->
                        launch {
                            send(qty)
                            // Closing right after the single send completes the flow, which lets
                            // awaitClose return.
                            close()
                        }
                    },
                    { close() },
                )
            }
            viewModel.viewModelScope.launch {
                viewModel._pickingWaveDetailsScreenAction.emit(data)
            }
            // Suspends until a dialog callback closes the channel; callbackFlow requires this to
            // keep the producer alive while the dialog is open.
            awaitClose()
        }

        viewModel.viewModelScope.launch {
            val trace = Trace.create("PickingWaveDetailsViewModel.resetQty")
            trace.start()
            try {
                // flatMapConcat runs each quantity through the transform in order, and every ErpId
                // it yields triggers reloadData.
                collectUiState(
                    resetQtyFlow.flatMapConcat(resetQtyFlatMapTransform(viewModel, item)),
                    viewModel._loadingState,
                    object : FlowCollector<ErpId> {
                        override suspend fun emit(value: ErpId) {
                            viewModel.reloadData()
                        }
                    },
                )
            } finally {
                // The finally block stops the trace even when collection fails or is cancelled.
                trace.stop()
            }
        }
    }
}
