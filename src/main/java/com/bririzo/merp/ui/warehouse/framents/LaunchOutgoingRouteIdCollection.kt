/*
 * Keeps the fragment's route in step with the view model: each outgoing route id emitted is
 * passed, with moveInventory, to updateRoute while the fragment's view exists.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchOutgoingRouteIdCollection(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    baseFragment.viewLifecycleOwner.lifecycleScope.launch {
        // Collection is cancelled once the view lifecycle drops below CREATED, so it ends when the
        // view is destroyed.
        baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.outgoingRouteId.collect {
               fragment.updateRoute(fragment.moveInventory, it)
            }
        }
    }
}
