package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun BaseWarehouseSettingsFragment.launchOnCreated2(settingsFragment: FieldSettingsFragment) =
    lifecycleScope.launch {
        // Restarting for each new view makes collection write into that view's fresh binding.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectConfirmSourcePackage(settingsFragment)
        }
    }

fun CoroutineScope.launchOnCreated2(
    thisRef: BaseWarehouseSettingsFragment,
    this0: WarehouseSettingsFragment
) {
    thisRef.viewLifecycleOwner.lifecycleScope.launch {
        thisRef.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            this0.viewModel.enableOverflow.collect(EnableOverflowCollector(this0))
        }
    }
}
