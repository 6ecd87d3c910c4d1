/*
 * Sets each loaded stock location as the destination location of the view model's transfer product
 * data; a null location leaves that data unchanged.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockLocation

import kotlinx.coroutines.flow.FlowCollector

class LoadNotCompletePackOperationsCollector(private val viewModel: WarehouseTransferViewModel) :
    FlowCollector<StockLocation?> {
    override suspend fun emit(value: StockLocation?) {
        value?.let {
            viewModel.update(viewModel._transferProductData) { currentData ->
                val destination = it
                // copy keeps every other field of the current data and replaces only
                // destinationLocation.
                currentData.copy(destinationLocation = destination)
            }
        }
    }
}
