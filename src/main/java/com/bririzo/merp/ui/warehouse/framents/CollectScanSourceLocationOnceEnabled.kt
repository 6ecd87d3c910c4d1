/*
 * Keeps the scanSourceLocationOnce checkbox ticked exactly when the view model's flow last emitted
 * true.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectScanSourceLocationOnceEnabled(settingsFragment: FieldSettingsFragment) {
    settingsFragment.viewModel.scanSourceLocationOnceEnabled.collect {
        settingsFragment.scanSourceLocationOnce.isChecked = it
    }
}
