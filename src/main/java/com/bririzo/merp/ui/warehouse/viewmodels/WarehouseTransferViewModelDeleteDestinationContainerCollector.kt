/*
 * Passes each emitted DestinationContainerData to the view model's onDestinationContainerDropped,
 * leaving all handling of the dropped container to that method.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.DestinationContainerData

import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelDeleteDestinationContainerCollector(
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<DestinationContainerData> {
    override suspend fun emit(value: DestinationContainerData) {
        viewModel.onDestinationContainerDropped(value)
    }
}
