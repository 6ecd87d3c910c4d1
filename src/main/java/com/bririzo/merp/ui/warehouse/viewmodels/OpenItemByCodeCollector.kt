/*
 * Turns the states of a barcode lookup into loading updates, sound cues and the opening of a
 * matching pick operation. Error states go on as loading errors, and loading states pass their
 * value through. On success the decoded item's kind decides which key of the operations to pick is
 * compared with its value. A match is opened; no match plays the wrong sound and reports that
 * nothing was found for the scanned code.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import com.bririzo.merp.ui.warehouse.domain.PackOperationDetailItem
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * All output goes through the view model's underscore flows; code is used only in the not-found
 * message.
 */
internal class OpenItemByCodeCollector(private val viewModel: PickingWaveDetailsViewModel, private val operationsToPick: List<TransferOperationItem>, private val code: String) : FlowCollector<UiState<PackOperationDetailItem>> {
    override suspend fun emit(state: UiState<PackOperationDetailItem>) {
        when (state) {
            is UiState.Error -> {
                // The wrong sound plays only when the error carries a resource id, but an error
                // without one still reaches the loading state with a null id.
                if (state.resId != null) {
                    viewModel._pickingWaveDetailsScreenAction.emit(PickingWaveDetailsScreenAction.PlayWrongSound())
                }
                viewModel._loadingState.emit(LoadingState.Error(state.resId, state.args))
            }
            is UiState.Loading -> {
                // The loading value is passed through unchanged.
                viewModel._loadingState.emit(LoadingState.Loading(state.value))
            }
            is UiState.Success -> {
                // Package and Packaging also pass package-level or move predicates, so those keys
                // can match beyond the operation itself.
                val pkd = state.value
                // Each scanned item type is matched against the matching key of the operations to pick
                val operation: TransferOperationItem? = when (pkd) {
                    is PackOperationDetailItem.Lot -> PickingWaveDetailsViewModel.findItem(
                        operationsToPick,
                        operationPredicate = { it.lot?.key == pkd.value }
                    )
                    is PackOperationDetailItem.Owner -> PickingWaveDetailsViewModel.findItem(
                        operationsToPick,
                        operationPredicate = { it.owner?.key == pkd.value }
                    )
                    is PackOperationDetailItem.Package -> PickingWaveDetailsViewModel.findItem(
                        operationsToPick,
                        packageLevelPredicate = { it.`package`?.key == pkd.value },
                        operationPredicate = { it.sourcePackage?.key == pkd.value || it.destinationPackage?.key == pkd.value }
                    )
                    is PackOperationDetailItem.Packaging -> PickingWaveDetailsViewModel.findItem(
                        operationsToPick,
                        movePredicate = { it.productPackagingId?.key == pkd.value },
                        operationPredicate = { it.productPackaging?.key == pkd.value }
                    )
                    is PackOperationDetailItem.Product -> PickingWaveDetailsViewModel.findItem(
                        operationsToPick,
                        operationPredicate = { it.product?.key == pkd.value }
                    )
                }
                if (operation != null) {
                    viewModel._loadingState.emit(LoadingState.NotLoading)
                    // Launching on viewModelScope means this collector does not wait for the sound
                    // action to be emitted before openItem runs.
                    viewModel.viewModelScope.launch {
                        viewModel._pickingWaveDetailsScreenAction.emit(PickingWaveDetailsScreenAction.PlaySuccessSound)
                    }
                    viewModel.openItem(operation)
                    // Returning here keeps a found item from also reaching the not-found sound and
                    // error below.
                    return
                }
                viewModel._pickingWaveDetailsScreenAction.emit(PickingWaveDetailsScreenAction.PlayWrongSound())
                // For a scanned code "123", the args are listOf("123"), filled into the not-found
                // string.
                viewModel._loadingState.emit(LoadingState.Error(R.string.toast_format_no_items_found_for_barcode, listOf(code)))
            }
        }
    }
}
