package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/**
 * Tied to viewLifecycleOwner, so collection stops with the view even if the fragment outlives it.
 */
fun FieldSettingsFragmentOnViewCreatedLaunchOnCreated11(this_FieldSettingsFragment: FieldSettingsFragment) = this_FieldSettingsFragment.viewLifecycleOwner.lifecycleScope.launch {
    this_FieldSettingsFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        FieldSettingsFragmentOnViewCreatedLaunchOnCreated11Block(this_FieldSettingsFragment)

    }
}
