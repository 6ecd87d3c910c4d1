/*
 * Applies each transfer-screen state to the view model. It first publishes the matching loading
 * state. On Success it then applies the PostLoadUomOption and stores the new TransferProductData.
 * On Error it either finishes a scrapped transfer or clears the product data.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.PostLoadUomOption
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState
import kotlinx.coroutines.flow.FlowCollector

internal class PackOperationsStateCollector(
        private val viewModel: WarehouseTransferViewModel
    ) : FlowCollector<UiState<Pair<TransferProductData, PostLoadUomOption>>> {
        override suspend fun emit(value: UiState<Pair<TransferProductData, PostLoadUomOption>>) {
            viewModel._loadingState.emit(value.asLoadingState())
            // States other than Success and Error only change the loading state. On Success the
            // post-load option is processed before the product data is replaced.
            if (value is UiState.Success) {
                val (productData, postLoadUomOption) = value.value
                viewModel.processPostLoadUomOption(postLoadUomOption)
                viewModel.update(viewModel._transferProductData) { productData }
            } else if (value is UiState.Error) {
                if (viewModel._isScrapped.value) {
                    // Finish the transfer when loading fails for a scrapped operation
                    viewModel._warehouseTransferScreenAction.emit(
                        WarehouseTransferScreenAction.FinishTransfer
                    )
                } else {
                    // Reset the product data when loading fails
                    viewModel.update(viewModel._transferProductData) {
                        TransferProductData()
                    }
                }
            }
        }
    }
