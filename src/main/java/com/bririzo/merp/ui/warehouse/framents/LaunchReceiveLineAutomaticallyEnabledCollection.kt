package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun BaseWarehouseSettingsFragment.launchReceiveLineAutomaticallyEnabledCollection(settingsFragment: FieldSettingsFragment) =
    lifecycleScope.launch {
        // Uses CREATED rather than STARTED, so the switch keeps updating while the fragment is
        // stopped.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectReceiveLineAutomaticallyEnabled(settingsFragment)
        }
    }

fun CoroutineScope.launchAllowMoveUnavailableQuantityEnabledCollection(
    thisRef: BaseWarehouseSettingsFragment,
    this0: WarehouseSettingsFragment
) {
    thisRef.viewLifecycleOwner.lifecycleScope.launch {
        thisRef.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            this0.viewModel.allowMoveUnavailableQuantityEnable.collect {
               // This flow only sets whether the allowMoveUnavailableQuantity control is enabled.
               // Its value is collected separately, from allowMoveUnavailableQuantity.
               this0.enableAllowMoveUnavailableQuantity(this0.allowMoveUnavailableQuantity,it)
            }
        }
    }
}

internal suspend fun launchOnCreated20(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // Returns only when the view lifecycle is destroyed, so at CREATED the block runs once per
    // view.
    baseFragment.viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.CREATED,
        { launchOnCreated20Block(fragment) }
    )
}
