/*
 * Handles each state of a transfer validation for one picking on behalf of
 * StockPickingDetailsViewModel. Every state first updates the loading state. An error sends the
 * screen back to the picking details and reloads it. A success finishes the activity and,
 * depending on whether the picking id is in StockPickingDetailsActivity.activeIds, either shows a
 * toast and drops the cached view model or emits list-return and message events. Other states
 * change only the loading state.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.util.GlobalViewModelStore
import com.bririzo.merp.ui.warehouse.util.ViewModelKey
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class ValidateTransferCollector(
    private val viewModel: StockPickingDetailsViewModel,
    private val stockPicking: StockPicking
) : FlowCollector<UiState<Unit>> {
    override suspend fun emit(state: UiState<Unit>) {
        viewModel._loadingState.update { state.asLoadingState() }
        when (state) {
            is UiState.Error -> {
                viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ReturnToStockPickingDetails(
                        stockPickingType = viewModel.stockPickingType,
                        stockPicking = stockPicking
                    )
                )
                viewModel.reloadPickingWithOperations()
            }
            is UiState.Success -> {
                // Membership in activeIds picks the path: an absent id means a toast plus cache
                // cleanup, and a present id means events that return to the list.
                val isSuccessfulValidation = stockPicking.id in StockPickingDetailsActivity.activeIds
                if (!isSuccessfulValidation) viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowToast(
                        R.string.transfer_has_been_validated,
                        listOf(stockPicking.name)
                    )
                )
                viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishActivity())
                // The view model is removed from GlobalViewModelStore under the key of its class
                // and this picking id, after FinishActivity has already been emitted.
                if (!isSuccessfulValidation) viewModel.clearCache().also {
                    GlobalViewModelStore.remove(ViewModelKey(
                        StockPickingDetailsViewModel::class.java,
                        stockPicking.id
                    ))
                } else viewModel.apply {
                    _stockPickingEvent.emit(StockPickingEvent.ReturnToList(stockPicking.id))
                    _stockPickingEvent.emit(
                        StockPickingEvent.Message(
                            R.string.transfer_has_been_validated,
                            *arrayOf(stockPicking.name)
                        )
                    )
                }
            }
            else -> {}
        }
    }
}
