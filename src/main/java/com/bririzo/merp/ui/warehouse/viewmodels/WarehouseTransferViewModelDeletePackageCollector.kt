/*
 * Once a package deletion emits, clears the destination package in the transfer product view
 * state; the emitted Boolean is ignored.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelDeletePackageCollector(
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.update(viewModel._transferProductData) { viewState -> viewState.copy(destinationPackage = null) }
    }
}
