/*
 * Opens the general info screen for a lot once a successful result arrives, pairing the lot fixed
 * at construction with the result's product.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

class OpenGeneralInfoForLotCollector(
    private val viewModel: QuickInfoViewModel,
    private val lot: StockProductionLot
): FlowCollector<UiState.Success<*>> {
    override suspend fun emit(value: UiState.Success<*>) {
        // Expects the success data to be a ProductVariant; any other type makes this cast throw
        // ClassCastException.
        viewModel._quickInfoScreenAction.emit(QuickInfoScreenAction.OpenGeneralInfoScreenForLot(
            product = value.data as ProductVariant, lot = lot))
    }

}
