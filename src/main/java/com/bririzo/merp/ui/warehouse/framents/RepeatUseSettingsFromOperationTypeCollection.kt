/*
 * Feeds the view model's useSettingsFromOperationType values to the given collector while the
 * fragment's view lifecycle is at least CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.FlowCollector

private suspend fun BaseWarehouseSettingsFragment.repeatUseSettingsFromOperationTypeCollection(
    fragment: WarehouseSettingsFragment,
    collector: FlowCollector<Boolean>
) {
    // Collection is cancelled when the view is destroyed and restarts if it reaches CREATED again;
    // this call suspends until the lifecycle is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.useSettingsFromOperationType.collect(collector)
    }
}
