package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchOnCreated17(
    thisRef: BaseWarehouseSettingsFragment,
    this0: WarehouseSettingsFragment
) {
    thisRef.viewLifecycleOwner.lifecycleScope.launch {
        thisRef.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            this0.viewModel.outgoingRouteId.collect {
               // Collection runs only while the view exists, so updateRoute never touches a
               // destroyed view. Each value is applied to moveInventory.
               this0.updateRoute(this0.moveInventory, it)
            }
        }
    }
}
