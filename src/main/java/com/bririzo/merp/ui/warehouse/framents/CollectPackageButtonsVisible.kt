/*
 * Feeds each packageButtonsVisible value to a PackageButtonCollector for this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

private suspend fun InternalTransferSettingsFragment.collectPackageButtonsVisible() {
    viewModel.packageButtonsVisible.collect(PackageButtonCollector(this))
}
