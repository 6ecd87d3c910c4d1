/*
 * Pushes each confirmSourcePackage value from a settings view model into the UI, either straight
 * into a checkbox or through a collector object.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectConfirmSourcePackage(settingsFragment: FieldSettingsFragment) {
    settingsFragment.viewModel.confirmSourcePackage.collect {
        settingsFragment.confirmSourcePackage.isChecked = it
    }
}

suspend fun BaseWarehouseSettingsFragment.collectConfirmSourcePackage(fragment: PackingSettingsFragment) {
    // Collection starts once the view lifecycle reaches CREATED, and this call suspends until that
    // lifecycle is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.confirmSourcePackage.collect(ConfirmSourcePackageCollector(fragment))
    }
}
