package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

fun BaseWarehouseSettingsFragment.launchOnCreated19(settingsFragment: FieldSettingsFragment) =
    lifecycleScope.launch {
        // viewLifecycleOwner is read at launch, so calling this before the view exists throws.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectScanSourceLocationOnceEnabled(settingsFragment)
        }
    }
