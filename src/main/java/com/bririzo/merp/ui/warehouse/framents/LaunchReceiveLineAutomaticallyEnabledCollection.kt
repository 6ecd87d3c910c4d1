/*
 * Binds settings flows to widgets for the view lifecycle. receiveLineAutomaticallyEnabled drives
 * its checkbox, and allowMoveUnavailableQuantityEnable is passed to
 * enableAllowMoveUnavailableQuantity. launchOnCreated20 runs launchOnCreated20Block in the CREATED
 * state.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun BaseWarehouseSettingsFragment.launchReceiveLineAutomaticallyEnabledCollection(settingsFragment: FieldSettingsFragment) =
    lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectReceiveLineAutomaticallyEnabled(settingsFragment)
        }
    }

fun CoroutineScope.launchAllowMoveUnavailableQuantityEnabledCollection(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // This uses the base fragment's view scope, so the collection is cancelled with the view and
    // not with the receiver scope.
    baseFragment.viewLifecycleOwner.lifecycleScope.launch {
        baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.allowMoveUnavailableQuantityEnable.collect {
               fragment.enableAllowMoveUnavailableQuantity(fragment.allowMoveUnavailableQuantity,it)
            }
        }
    }
}

internal suspend fun launchOnCreated20(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // This launches nothing itself, so the caller stays suspended here until the view lifecycle is
    // destroyed.
    baseFragment.viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.CREATED,
        { launchOnCreated20Block(fragment) }
    )
}
