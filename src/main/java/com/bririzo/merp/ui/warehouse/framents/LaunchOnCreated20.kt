package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

fun BaseWarehouseSettingsFragment.launchOnCreated20(settingsFragment: FieldSettingsFragment) =
    lifecycleScope.launch {
        // Uses CREATED rather than STARTED, so the switch keeps updating while the fragment is
        // stopped.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectReceiveLineAutomaticallyEnabled(settingsFragment)
        }
    }
