/*
 * Turns each ApplyLotResult from lot handling into view-model state changes and one-shot screen
 * actions. Each result first tags the performance trace with its class name. The `when` then picks
 * one branch per result type. Branches write lot, product or collected-serial data into
 * `_transferProductData`, and some mark the lot confirmed in `_confirmState`. They also emit
 * screen actions such as count increments, snackbars, title updates and the expected-barcode cue.
 * The `playExpectedBarcodeSound` flag is fixed for the collector's lifetime and decides the cue in
 * every branch that reads it.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.ui.warehouse.domain.ApplyLotResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ApplyProductLotCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val playExpectedBarcodeSound: Boolean,
    private val trace: com.google.firebase.perf.metrics.Trace
) : FlowCollector<ApplyLotResult> {
    override suspend fun emit(result: ApplyLotResult) {
        // `simpleName` is null for anonymous classes, so no attribute is written for them; each
        // emit overwrites the same "result" key, so the trace keeps only the last result's name.
        result::class.simpleName?.let { trace.putAttribute("result", it) }
        when (result) {
            is ApplyLotResult.UpdateProductDataWithLot -> {
                with(viewModel) {
                    // `update` replaces the state through `copy`, so fields not named here, such
                    // as `sourceLocation`, keep their values.
                    _transferProductData.update {
                        it.copy(currentLot = result.currentLot, erpLotPair = result.erpLotPair)
                    }
                }
                viewModel._confirmState.update {
                    it.copy(isLotConfirmed = true)
                }
                // The lot and confirmation are written before this call, so any state read inside
                // `applyProduct` already sees them; `doNotApplyLot = true` is passed alongside.
                viewModel.applyProduct(result.productData, doNotApplyLot = true)
                // A count increment is emitted here only when scanning a lot counts as scanning a
                // unit.
                if (viewModel.isIncrementByScanningLot()) {
                    viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.IncrementCount())
                }
            }

            is ApplyLotResult.UpdateProductData -> {
                with(viewModel) {
                    _transferProductData.update {
                        it.copy(productData = result.productData)
                    }
                }
                if (playExpectedBarcodeSound) {
                    viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ExpectedBarcodeScan)
                }
            }

            is ApplyLotResult.UpdateLot -> {
                // The title is updated before the lot is stored, and the later actions follow in
                // the order emitted here.
                viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.SetTitleLot(result.currentLot)
                )
                with(viewModel) {
                    _transferProductData.update {
                        it.copy(currentLot = result.currentLot, erpLotPair = result.erpLotPair)
                    }
                }
                viewModel._confirmState.update {
                    it.copy(isLotConfirmed = true)
                }
                viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.AcceptGs1Event(2)
                )
                // Unlike the branch above, this branch also plays the expected-barcode cue
                // afterwards when the flag is set.
                if (viewModel.isIncrementByScanningLot()) {
                    viewModel._warehouseTransferScreenAction.emit(
                        WarehouseTransferScreenAction.IncrementCount()
                    )
                }
                if (playExpectedBarcodeSound) {
                    viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ExpectedBarcodeScan)
                }
            }

            is ApplyLotResult.ShowConfirmSnackbar -> {
                viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowConfirmSnackbar(message = result.message)
                )
            }

            is ApplyLotResult.UpdateCollectedSerialNumberAndIncrementCount -> {
                // `!= true` treats a null GS1 flag like false, so the increment is emitted unless
                // the value is exactly true.
                if (viewModel._isGS1Code.value != true) {
                    viewModel._warehouseTransferScreenAction.emit(
                        WarehouseTransferScreenAction.IncrementCount(playExpectedBarcodeSound = playExpectedBarcodeSound)
                    )
                }
                with(viewModel) {
                    _transferProductData.update {
                        it.copy(
                            collectedSerialNumber = result.collectedSerialNumber
                        )
                    }
                }
            }

            is ApplyLotResult.UpdateCollectedSerialNumberAndSetInitialValue -> {
                with(viewModel) {
                    _transferProductData.update {
                        it.copy(
                            collectedSerialNumber = result.collectedSerialNumber
                        )
                    }
                }
                // Serials are stored first, so the numpad initial value is set after the new
                // collection is in state.
                viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.SetInitialNumPadValue(
                        value = result.initialValue,
                        playExpectedBarcodeSound = playExpectedBarcodeSound
                    )
                )
            }

            is ApplyLotResult.UpdateCollectedSerialNumberAndIncrementQtyWithMessage -> {
                // Here the increment is always emitted, with no GS1 check as in the branch above.
                viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.IncrementCount(playExpectedBarcodeSound = playExpectedBarcodeSound)
                )
                with(viewModel) {
                    _transferProductData.update {
                        // `processedSerialsCount` is recounted from the whole new list, e.g. three
                        // serials of which two have "confirm_lot" true gives 2.
                        it.copy(
                            collectedSerialNumber = result.collectedSerialNumber,
                            processedSerialsCount = result.collectedSerialNumber.count { it.getBooleanValue("confirm_lot") }
                        )
                    }
                }
                viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowConfirmSnackbar(
                        message = result.message, args = result.args
                    )
                )
            }
        }
    }
}
