/*
 * Stores each emitted InitialItemsData directly into the view model's _initialItems state,
 * replacing the previous value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector

class LoadInitialItemsCollector(private val viewModel: WarehouseTransferViewModel) :
    FlowCollector<InitialItemsData> {
    override suspend fun emit(value: InitialItemsData) {
        viewModel._initialItems.value = value
    }
}
