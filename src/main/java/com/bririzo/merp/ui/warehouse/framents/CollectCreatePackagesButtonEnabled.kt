package com.bririzo.merp.ui.warehouse.framents

suspend fun InstantInventorySettingsFragment.collectCreatePackagesButtonEnabled() {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    viewModel.createPackagesButtonEnabled.collect(
        createPackagesButtonEnabledCollector()
    )
}
