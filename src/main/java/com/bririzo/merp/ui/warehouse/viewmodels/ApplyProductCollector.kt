/*
 * Turns each state from a flow of apply-product results into changes on the transfer view model:
 * loading-state updates, screen actions and edits to the held transfer product data.
 * ApplyProductCollector serves as the flow's collector and writes straight into the view model's
 * underscored flows, so all state lives in the view model and this class keeps only the view model
 * and a trace. Errors and loading states go to the loading flow. A success first tags the trace
 * with the result's class name and then branches on the result type, and the order of emits in
 * each branch is the order in which observers receive the actions.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.ui.warehouse.domain.ApplyProductResult
import com.bririzo.merp.ui.warehouse.domain.ProcessProductResult
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ApplyProductCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val trace: Trace
) : FlowCollector<UiState<ApplyProductResult>> {
    override suspend fun emit(value: UiState<ApplyProductResult>) {
        when (value) {
            is UiState.Error -> {
                // The resource id and its format arguments are passed on unchanged, so the message
                // text is built where the loading state is observed.
                viewModel._loadingState.emit(
                    LoadingState.Error(
                        value.resId,
                        value.args
                    )
                )
            }

            is UiState.Loading -> {
                viewModel._loadingState.emit(
                    LoadingState.Loading(value.value)
                )
            }

            is UiState.Success -> {
                val result = value.value
                // simpleName is null for anonymous classes, and then no "result" attribute is
                // written to the trace.
                result::class.simpleName?.let {
                    trace.putAttribute("result", it)
                }
                when (result) {
                    is ApplyProductResult.IncrementOnly -> {
                        // Loading is cleared before any action is sent, so the screen is not left
                        // busy even when no count is given.
                        viewModel._loadingState.emit(LoadingState.NotLoading)
                        // A null count sends no IncrementCount, but the GS1 and HIBC accept events
                        // below are still checked.
                        result.countToInctement?.let {
                            viewModel._warehouseTransferScreenAction.emit(
                                WarehouseTransferScreenAction.IncrementCount(
                                    it,
                                    true
                                )
                            )
                        }
                        // The GS1 and HIBC flags are checked separately, so a code flagged as both
                        // sends AcceptGs1Event(1) and then AcceptHIBCEvent(3).
                        if (viewModel._isGS1Code.value) {
                            viewModel._warehouseTransferScreenAction.emit(
                                WarehouseTransferScreenAction.AcceptGs1Event(1)
                            )
                        }
                        if (viewModel._isHIBCCode.value) {
                            viewModel._warehouseTransferScreenAction.emit(
                                WarehouseTransferScreenAction.AcceptHIBCEvent(3)
                            )
                        }
                    }

                    is ApplyProductResult.IsAddNewItem -> {
                        viewModel._loadingState.emit(LoadingState.NotLoading)
                        result.countToInctement?.let {
                            viewModel._warehouseTransferScreenAction.emit(
                                WarehouseTransferScreenAction.IncrementCount(
                                    it,
                                    true
                                )
                            )
                        }
                        if (viewModel._isGS1Code.value) {
                            viewModel._warehouseTransferScreenAction.emit(
                                WarehouseTransferScreenAction.AcceptGs1Event(1)
                            )
                        }
                        if (viewModel._isHIBCCode.value) {
                            viewModel._warehouseTransferScreenAction.emit(
                                WarehouseTransferScreenAction.AcceptHIBCEvent(3)
                            )
                        }
                        // This branch matches IncrementOnly, then also stores the product and both
                        // locations, after all actions have been emitted.
                        viewModel.update(viewModel._transferProductData) {
                            it.copy(
                                productData = result.productData,
                                sourceLocation = result.sourceLocation,
                                destinationLocation = result.destinationLocation
                            )
                        }
                    }

                    is ApplyProductResult.IsTodoMode -> {
                        viewModel._loadingState.emit(LoadingState.NotLoading)
                        // A null count means the product must be confirmed first. The pending flag
                        // is set and a barcode scan is requested instead of a count.
                        result.countToIncrementWithConfirm.let {
                            if (it == null) {
                                viewModel._confirmState.update { it.copy(toConfirmProduct = true) }
                                viewModel._warehouseTransferScreenAction.emit(
                                    WarehouseTransferScreenAction.ExpectedBarcodeScan
                                )
                            } else {
                                val trackingType = result.productData.getStringValue("tracking")
                                // Only the exact values "lot" and "serial" count as tracked. Any
                                // other value, null included, goes to the quantity branches.
                                val shouldWaitForBarcode = trackingType == "lot" || trackingType == "serial"

                                // A lot- or serial-tracked product whose count is raised by
                                // scanning lots gets no increment here and waits for the next
                                // barcode.
                                if (shouldWaitForBarcode && viewModel.isIncrementByScanningLot()) {
                                    viewModel._warehouseTransferScreenAction.emit(
                                        WarehouseTransferScreenAction.ExpectedBarcodeScan
                                    )
                                } else if (viewModel.isAutocompleteQty ||
                                    (viewModel._isGS1Code.value && viewModel._isGS1QtyOrWeight.value != null)
                                ) {
                                    // When quantity comes from autocomplete or from a GS1 quantity
                                    // or weight, a pending confirmation wins. For example, an
                                    // earlier null result set the flag and a count of 5 now
                                    // arrives: a barcode scan is requested, no IncrementCount(5,
                                    // true) is sent, and the flag is then cleared.
                                    if (viewModel._confirmState.value.toConfirmProduct) {
                                        viewModel._warehouseTransferScreenAction.emit(
                                            WarehouseTransferScreenAction.ExpectedBarcodeScan
                                        )
                                    } else {
                                        viewModel._warehouseTransferScreenAction.emit(
                                            WarehouseTransferScreenAction.IncrementCount(it, true)
                                        )
                                    }
                                } else {
                                    viewModel._warehouseTransferScreenAction.emit(
                                        WarehouseTransferScreenAction.IncrementCount(it, true)
                                    )
                                }
                                // The flag is cleared on every non-null path, so a pending
                                // confirmation covers only the next result that carries a count.
                                viewModel._confirmState.update { it.copy(toConfirmProduct = false) }
                            }
                        }
                        // Only productData is replaced, so the stored source and destination
                        // locations stay as they were.
                        viewModel.update(viewModel._transferProductData) {
                            it.copy(
                                productData = result.productData
                            )
                        }
                        if (viewModel.isSerialTracking()) {
                            viewModel._warehouseTransferScreenAction.emit(
                                WarehouseTransferScreenAction.SetConfirmListenerForTrackingProducts
                            )
                        }
                        // In this branch AcceptGs1Event(1) is sent whatever the value of
                        // _isGS1Code, while HIBC stays conditional.
                        viewModel._warehouseTransferScreenAction.emit(
                            WarehouseTransferScreenAction.AcceptGs1Event(1)
                        )
                        if (viewModel._isHIBCCode.value) {
                            viewModel._warehouseTransferScreenAction.emit(
                                WarehouseTransferScreenAction.AcceptHIBCEvent(3)
                            )
                        }
                    }

                    ApplyProductResult.None -> {
                        viewModel._loadingState.emit(LoadingState.NotLoading)
                    }

                    is ApplyProductResult.ProcessProduct -> {
                        // For the two pack-operation results the loading state is left as it is,
                        // and processProduct receives them while loading may still be shown.
                        if (result.processProductResult !is ProcessProductResult.ToProcessPackOperations && result.processProductResult !is ProcessProductResult.ToProcessPackOperationsWithPicking) viewModel._loadingState.emit(
                            LoadingState.NotLoading
                        )
                        viewModel.processProduct(result.processProductResult)
                    }

                    is ApplyProductResult.ProcessProductBatch -> {
                        if (result.processProductResult !is ProcessProductResult.ToProcessPackOperations && result.processProductResult !is ProcessProductResult.ToProcessPackOperationsWithPicking) viewModel._loadingState.emit(
                            LoadingState.NotLoading
                        )
                        // The picking is set only when exactly one is returned. With none or
                        // several, the current picking is kept.
                        if (result.pickings.size == 1) {
                            viewModel._picking.value = result.pickings[0]
                        }
                        viewModel.processProduct(result.processProductResult)
                    }
                }
            }
        }
    }

}
