package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

/**
 * Returns the Job; cancelling it stops collection before the view is destroyed.
 */
fun FieldSettingsFragmentOnViewCreatedLaunchOnCreated13(this_FieldSettingsFragment: FieldSettingsFragment) = this_FieldSettingsFragment.viewLifecycleOwner.lifecycleScope.launch {
    this_FieldSettingsFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        FieldSettingsFragmentOnViewCreatedLaunchOnCreated13Block(this_FieldSettingsFragment)

    }
}
