/*
 * Keeps the receiveLineAutomatically checkbox checked whenever the view model's matching flow last
 * emitted true.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectReceiveLineAutomaticallyEnabled(settingsFragment: FieldSettingsFragment) {
    settingsFragment.viewModel.receiveLineAutomaticallyEnabled.collect {
        settingsFragment.receiveLineAutomatically.isChecked = it
    }
}
