package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.FlowCollector

private suspend fun BaseWarehouseSettingsFragment.launchOnCreated5(
    fragment: WarehouseSettingsFragment,
    collector: FlowCollector<Boolean>
) {
    // Bound to the view lifecycle rather than the fragment's, so a recreated view resubscribes.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.enableReusablePackagesCluster.collect(collector)
    }
}
