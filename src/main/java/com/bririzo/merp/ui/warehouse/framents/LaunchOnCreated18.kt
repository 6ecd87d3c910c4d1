package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

fun BaseWarehouseSettingsFragment.launchOnCreated18(
    settingsFragment: FieldSettingsFragment
) = lifecycleScope.launch {
    // Runs only while the view exists: cancelled when the view is destroyed, restarted for a new
    // view.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        onCreate18(settingsFragment)
    }
}
