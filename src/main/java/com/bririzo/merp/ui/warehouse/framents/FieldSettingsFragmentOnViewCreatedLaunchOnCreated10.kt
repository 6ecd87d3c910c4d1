package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

fun FieldSettingsFragmentOnViewCreatedLaunchOnCreated10(this_FieldSettingsFragment: FieldSettingsFragment) = this_FieldSettingsFragment.viewLifecycleOwner.lifecycleScope.launch {
    // With CREATED, the block starts once per view and is cancelled when the view is destroyed.
    this_FieldSettingsFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        FieldSettingsFragmentOnViewCreatedLaunchOnCreated10Block(this_FieldSettingsFragment)

    }
}
