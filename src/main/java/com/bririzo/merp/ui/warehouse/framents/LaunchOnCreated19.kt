package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun BaseWarehouseSettingsFragment.launchOnCreated19(settingsFragment: FieldSettingsFragment) =
    lifecycleScope.launch {
        // viewLifecycleOwner is read at launch, so calling this before the view exists throws.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectScanSourceLocationOnceEnabled(settingsFragment)
        }
    }

fun CoroutineScope.launchOnCreated19(
    thisRef: BaseWarehouseSettingsFragment,
    this0: WarehouseSettingsFragment
) {
    thisRef.viewLifecycleOwner.lifecycleScope.launch {
        // The collector is tied to the view lifecycle, so it ends with each view and starts over
        // for a new one.
        thisRef.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            this0.viewModel.allowMoveUnavailableQuantity.collect(AllowMoveUnavailableQuantityCollector(this0))
        }
    }
}
