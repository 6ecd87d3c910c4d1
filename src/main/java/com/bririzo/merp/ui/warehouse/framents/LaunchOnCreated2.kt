package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

fun BaseWarehouseSettingsFragment.launchOnCreated2(settingsFragment: FieldSettingsFragment) =
    lifecycleScope.launch {
        // Restarting for each new view makes collection write into that view's fresh binding.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectConfirmSourcePackage(settingsFragment)
        }
    }
