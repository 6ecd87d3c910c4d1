/*
 * Binds the createPackagesButtonEnabled flow for two settings fragments: the instant inventory one
 * hands values to a collector object.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun InstantInventorySettingsFragment.collectCreatePackagesButtonEnabled() {
    viewModel.createPackagesButtonEnabled.collect(
        CreatePackagesEnabledCollector(this)
    )
}

internal suspend inline fun InternalTransferSettingsFragment.collectCreatePackagesButtonEnabled() {
                // Each emitted flag is written straight to createPackagesButton.isEnabled, so the
                // button follows the latest value.
                viewModel.createPackagesButtonEnabled.collect { flag ->
                    with(createPackagesButton) { isEnabled = flag }
                }
            }
