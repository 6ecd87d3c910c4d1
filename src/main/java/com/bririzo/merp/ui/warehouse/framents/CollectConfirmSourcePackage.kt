package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectConfirmSourcePackage(settingsFragment: FieldSettingsFragment) {
    // Suspends until the lifecycle block is cancelled or the flow completes.
    settingsFragment.viewModel.confirmSourcePackage.collect {
        settingsFragment.binding.switchConfirmSourcePackage.isChecked = it
    }
}
