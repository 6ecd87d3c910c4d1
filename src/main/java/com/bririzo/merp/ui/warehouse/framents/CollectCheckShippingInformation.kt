/*
 * Sends the packing view model's checkShippingInformation values to a
 * CheckShippingInformationCollector, scoped to the receiver's view lifecycle rather than the
 * packing fragment's.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.FlowCollector

suspend fun BaseWarehouseSettingsFragment.collectCheckShippingInformation(fragment: PackingSettingsFragment) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.checkShippingInformation.collect(CheckShippingInformationCollector(fragment))
    }
}

/**
 * This variant applies no lifecycle scoping, so collection ends only when the flow completes or
 * the calling coroutine is cancelled.
 */
private suspend fun collectCheckShippingInformation(
    fragment: WarehouseSettingsFragment,
    collector: FlowCollector<Boolean>
) {
    fragment.viewModel.checkShippingInformation.collect(collector)
}
