package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

private suspend fun collectCheckShippingInformation(
    fragment: WarehouseSettingsFragment,
    collector: FlowCollector<Boolean>
) {
    // Not tied to any lifecycle; runs until the caller's coroutine is cancelled or the flow ends.
    fragment.viewModel.checkShippingInformation.collect(collector)
}
