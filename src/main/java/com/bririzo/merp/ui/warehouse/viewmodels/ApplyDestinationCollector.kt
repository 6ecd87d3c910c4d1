/*
 * Turns each destination-apply result from a flow into view-model state changes and screen
 * actions, and records the result's class name as a trace attribute. Every result first asks the
 * screen for a new barcode scan. The branch then updates the transfer's destination location,
 * marks it confirmed, loads incomplete pack operations, calls confirm, or holds these steps behind
 * a confirm dialog.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.domain.ApplyDestinationResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ApplyDestinationCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val isDoneLot: Boolean,
    private val trace: Trace
) : FlowCollector<ApplyDestinationResult> {
    override suspend fun emit(value: ApplyDestinationResult) {
        viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ExpectedBarcodeScan)
        value::class.simpleName?.let { trace.putAttribute("result", it) }
        when (value) {
            is ApplyDestinationResult.ConfirmAndUpdateDestination -> {
                // The local function captures value, so the dialog's OK action later applies the
                // destination, marks it confirmed and loads pack operations; none of this runs
                // unless the user confirms.
                fun confirm() {
                    viewModel.analyticsEvent("set_destination_dialog_confirm")
                    viewModel.update(viewModel._transferProductData) { it.copy(destinationLocation = value.destinationLocation) }
                    viewModel._confirmState.update { it.copy(destLocationWasConfirmed = true) }
                    viewModel.loadNotCompletePackOperations(value.destinationLocation)
                }
                viewModel.analyticsEvent("set_destination_dialog")
                viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowConfirmDialog(
                        null, R.string.all_next_products_will_be_added to listOf(value.destinationLocation.name), R.string.ok to ::confirm
                    )
                )
            }
            ApplyDestinationResult.ReceiveLine -> when {
                // The flag passed in is true when the lot is done or when neither using existing
                // lots nor creating lots is allowed; if the button state rejects confirm, a
                // snackbar says zero items cannot be applied.
                viewModel.currentConfirmButtonState.confirmEnabled(
                    isDoneLot || !(viewModel.isAllowUseExist() || viewModel.isAllowLotCreate())
                ) -> viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.CallConfirm)
                else -> viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowConfirmSnackbar(R.string.cannot_apply_zero_items)
                )
            }
            is ApplyDestinationResult.UpdateDestinationLocation -> {
                viewModel.update(viewModel._transferProductData) { it.copy(destinationLocation = value.destinationLocation) }
            }
            is ApplyDestinationResult.UpdateDestinationLocationAndMarkAsConfirmed -> {
                viewModel.update(viewModel._transferProductData) { it.copy(destinationLocation = value.destinationLocation) }
                // This is the same destination update as the plain branch, plus the confirmed flag
                // that the dialog path would otherwise set.
                viewModel._confirmState.update { it.copy(destLocationWasConfirmed = true) }
            }
            is ApplyDestinationResult.LoadNotCompletePackOperations -> viewModel.loadNotCompletePackOperations(value.destination)
        }
    }
}
