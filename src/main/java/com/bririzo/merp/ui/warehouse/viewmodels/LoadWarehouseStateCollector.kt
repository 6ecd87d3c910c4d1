/*
 * Copies every warehouse load state into the view model. On success it first seeds the transfer
 * product data from the screen arguments' package level, then branches on the server version. On
 * v11 and higher it loads pack operations when none is set yet. Below v11 it passes the loaded
 * warehouse and screen arguments to the activity as a display action. Any state other than
 * loading, failures included, then resets the confirm state.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.WarehouseTransferActivityAction
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Applies the loaded warehouse state and prepares the transfer for the current Odoo version.
 */
internal class LoadWarehouseStateCollector(
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<UiState<Warehouse>> {
    override suspend fun emit(state: UiState<Warehouse>) {
        // Assigned before any check, so observers also see loading and error states, not only
        // success.
        viewModel._warehouse.value = state

        if (state is UiState.Success) {
            val idsPackOperations = viewModel.screenArgs.packOperationIds

            viewModel._packOperationIds.value = idsPackOperations
            viewModel._transferProductData.value = TransferProductData(
                sourceLocation = viewModel.screenArgs.packageLevel?.source?.let { ErpRecord(it) },
                sourcePackage = viewModel.screenArgs.packageLevel?.`package`?.let { StockQuantPackage(it) },
                destinationLocation = viewModel.screenArgs.packageLevel?.destination?.takeIf { !viewModel.isConfirmDestinationLocation() }?.let {
                    ErpRecord(
                        it
                    )
                },
            )

            if (ErpService.getInstance().isV11AndHigher) {
                // Skipped when a pack operation already exists or there are no ids, so a second
                // success emission does not reload them.
                if (viewModel.packOperation == null && !idsPackOperations.isNullOrEmpty()) {
                    val needSortByBestPickingMethod =
                        viewModel.screenArgs.isClusterPicking
                    // Only cluster picking passes the ids on, and other modes pass an empty list
                    // even when ids exist.
                    viewModel.loadPackOperations(
                        if (needSortByBestPickingMethod) idsPackOperations
                        else emptyList()
                    )
                }
            } else {
                val screenArgs = viewModel.screenArgs
                val action = WarehouseTransferActivityAction.DisplayTransferLayoutOdooBelow11(
                    state.data,
                    stockPickingType = screenArgs.stockPickingType,
                    picking = screenArgs.picking,
                    packOperationId = screenArgs.packOperationId,
                    isSoloTransfer = screenArgs.isSoloTransfer,
                    isReceivingWave = screenArgs.isReceivingWave,
                    isClusterPicking = screenArgs.isClusterPicking
                )
                // Launched on viewModelScope, so emit returns without waiting for the
                // activity-action flow to take the action.
                viewModel.viewModelScope.launch {
                    viewModel._warehouseTransferActivityAction.emit(action)
                }
            }
        }

        if (state !is UiState.Loading) viewModel.setDefaultConfirmState()
    }
}
