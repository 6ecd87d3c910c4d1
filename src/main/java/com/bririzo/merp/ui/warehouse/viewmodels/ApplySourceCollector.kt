/*
 * Applies the result of resolving a scanned source location. An invalid location clears the source
 * and puts an error into the loading state. A valid one replaces the source and may drop the lot
 * and customer. It then marks the source confirmed, stores the on-hand quantity and emits the
 * expected-barcode cue, in that order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.domain.ApplySourceResult
import com.bririzo.merp.util.LoadingState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ApplySourceCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val trace: com.google.firebase.perf.metrics.Trace
) : FlowCollector<ApplySourceResult> {
    override suspend fun emit(result: ApplySourceResult) {
        result::class.simpleName?.let { trace.putAttribute("result", it) }
        when (result) {
            // This result is a singleton object, so it is matched by equality rather than `is`.
            ApplySourceResult.NullifySourceLocation -> {
                with(viewModel) {
                    _transferProductData.update {
                        it.copy(sourceLocation = null)
                    }
                }
                // The source is cleared before the error is emitted, so observers of the error
                // state already see no source location.
                viewModel._loadingState.emit(LoadingState.Error(R.string.toast_invalid_location))
            }

            is ApplySourceResult.UpdateSourceLocation -> {
                with(viewModel) {
                    _transferProductData.update {
                        // A lot-tracked operation loses its lot when the scanned location differs from the initial one
                        val isSourceLocationValid =
                            !(it.transferData != null
                                    && it.transferData.packOperation?.isLotTracking == true
                                    && it.transferData.initialSourceLocation != null
                                    && result.location.id != it.transferData.initialSourceLocation?.id)
                        // If the op is lot-tracked, has an initial location with id 5 and the scan
                        // gives id 7, the lot, ERP lot pair and customer become null; otherwise
                        // all three are kept as they are.
                        it.copy(
                            sourceLocation = result.location,
                            currentLot = if (isSourceLocationValid) {
                                it.currentLot
                            } else {
                                null
                            },
                            erpLotPair = if (isSourceLocationValid) {
                                it.erpLotPair
                            } else {
                                null
                            },
                            transferData = it.transferData?.copy(
                                customer = if (isSourceLocationValid) {
                                    it.transferData.customer
                                } else {
                                    null
                                }
                            )
                        )
                    }
                }
                viewModel._confirmState.update { it.copy(srcLocationWasConfirmed = true) }
                // The quantity comes straight from the result and replaces any value from an
                // earlier location.
                viewModel._qtyOnHandInLocation.value = result.qtyOnHandInLocation
                viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ExpectedBarcodeScan)
            }
        }
    }
}
