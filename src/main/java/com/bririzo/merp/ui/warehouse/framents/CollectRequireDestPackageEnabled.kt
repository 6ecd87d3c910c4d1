package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectRequireDestPackageEnabled(settingsFragment: FieldSettingsFragment) {
    settingsFragment.viewModel.requireDestPackageEnabled.collect {
        settingsFragment.binding.switchRequireDestPackage.isChecked = it
        // Once true, the switch is locked checked; it is editable only while the value is false.
        settingsFragment.binding.switchRequireDestPackage.isEnabled = it.not()
    }
}
