package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

fun FieldSettingsFragmentOnViewCreatedLaunchOnCreated12(this_FieldSettingsFragment: FieldSettingsFragment) = this_FieldSettingsFragment.viewLifecycleOwner.lifecycleScope.launch {
    // The launched coroutine stays suspended in repeatOnLifecycle until the view lifecycle reaches
    // DESTROYED.
    this_FieldSettingsFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        FieldSettingsFragmentOnViewCreatedLaunchOnCreated12Block(this_FieldSettingsFragment)

    }
}
