/*
 * Collector for the initial warehouse transfer load that splits one combined UiState into separate
 * warehouse and picking-items states. Once both states are filled, it can start the transfer
 * straight away.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.model.WarehouseTransferInitialData
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class LoadWarehouseTransferInitialDataCollector(
    private val viewModel: StockPickingDetailsViewModel,
    private val startTransfer: Boolean
): FlowCollector<UiState<WarehouseTransferInitialData>> {
    override suspend fun emit(value: UiState<WarehouseTransferInitialData>) {
        when(value) {
            is UiState.Error -> {
                // On error neither state is touched; the view model gets a message event and then
                // Finish, in that order.
                viewModel._stockPickingEvent.emit(
                    StockPickingEvent.Message(R.string.werehose_zone_verification_error_message)
                )
                viewModel._stockPickingEvent.emit(StockPickingEvent.Finish)
            }
            is UiState.Loading -> {
                // Loading carries no data to split, so the same value goes into both states.
                viewModel._warehouse.update { value }
                viewModel._stockPickingItemsData.update { value }
            }
            is UiState.Success -> {
                // Success is unpacked into two fresh Success wrappers, one per part of the
                // combined data.
                viewModel._warehouse.update { UiState.Success(value.value.warehouse)  }
                viewModel._stockPickingItemsData.update { UiState.Success(value.value.stockPickingItemsData) }
                // startTransfer is called only when the constructor flag asks for it, and only
                // after both Success values are stored.
                if(startTransfer)
                    viewModel.startTransfer()
            }
        }
    }
}
