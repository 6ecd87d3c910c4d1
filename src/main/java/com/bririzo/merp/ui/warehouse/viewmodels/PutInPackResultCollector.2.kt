package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Intent

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.TransferData
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import com.bririzo.merp.ui.warehouse.remote.PutInPackResult
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Mirrors each put-in-pack state into the view model's loading state; only Success reaches the
 * result handling.
 */
private class PutInPackResultCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val transferData: TransferData?,
    private val transferProductData: TransferProductData,
    private val putInPackPackageType: ProductPackaging?,
    private val intent: Intent?
) : FlowCollector<UiState<PutInPackResult>> {
    override suspend fun emit(value: UiState<PutInPackResult>) {
        // mirror the state into the loading state first
        when (value) {
            is UiState.Success -> viewModel._loadingState.emit(LoadingState.NotLoading)
            is UiState.Loading -> {
                viewModel._loadingState.emit(LoadingState.Loading(value.value))
                // Loading returns early, so result handling waits for Success.
                return
            }
            is UiState.Error -> {
                viewModel._loadingState.emit(LoadingState.Error(value.resId, value.args))
                // On error, the pending packaging type and put-in-pack flag are cleared, as on
                // cancel.
                clearPackagingAndNeedPutInPack()
                return
            }
        }

        // only a successful result gets here, loading and error states return above
        // when:
        //  - DONE - all was done successfully, with / without packaging type
        //  - CANCELED - when user chose not putting products in pack
        when (val result = value.value) {
            is PutInPackResult.Canceled -> {
                clearPackagingAndNeedPutInPack()
                // unpack package when putting in pack is canceled
                if (transferData?.packOperation != null) {
                    // Only if the transfer has a pack operation: on V12 the package id from the
                    // result is unpacked, otherwise quantities are reset.
                    if (ErpService.getInstance().isV12) {
                        result.value?.let { packageId ->
                            viewModel.unpackPackage(packageId)
                        }
                    } else {
                        viewModel.resetQty()
                    }
                }
            }
            PutInPackResult.Done -> {
                val pickingId = viewModel.updateDestinationAfterPutInPack(
                    transferProductData = transferProductData,
                    putInPackPackageTypeId = putInPackPackageType?.id
                )
                // collect suspends until the flow completes, so finishing waits for every loading
                // state; a null flow skips straight to finishing.
                pickingId?.collect { loadingState ->
                    viewModel._loadingState.emit(loadingState.asLoadingState())
                }
                viewModel.finishAfterPutInPack(intent)
            }
        }
    }

    private fun clearPackagingAndNeedPutInPack() {
        viewModel._putInPackPackageType.update { null }
        viewModel._needPutInPack.update { false }
    }
}
