package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.FlowCollector

private suspend fun BaseWarehouseSettingsFragment.launchOnCreated4(
    fragment: WarehouseSettingsFragment,
    collector: FlowCollector<Boolean>
) {
    // Suspends until the view is destroyed, so it must run in its own coroutine.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.suggestNextProductClusterPicking.collect(collector)
    }
}
