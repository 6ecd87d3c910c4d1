/*
 * Mirrors requireDestPackageEnabled onto its checkbox: true checks and disables it so it cannot be
 * cleared, and false unchecks and re-enables it.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.collectRequireDestPackageEnabled(settingsFragment: FieldSettingsFragment) {
    settingsFragment.viewModel.requireDestPackageEnabled.collect {
        settingsFragment.requireDestPackage.isChecked = it
        settingsFragment.requireDestPackage.isEnabled = it.not()
    }
}
