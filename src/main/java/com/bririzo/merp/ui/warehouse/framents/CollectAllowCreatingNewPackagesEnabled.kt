package com.bririzo.merp.ui.warehouse.framents

/**
 * This suspend function collects the `allowCreatingNewPackagesEnabled` flow from the
 * fragment's ViewModel and executes the `AllowCreatingNewPackagesEnabledCollector` for each emission.
 *
 * @param fragment The `FieldSettingsFragment` which holds the ViewModel and its flow.
 */
internal suspend fun collectAllowCreatingNewPackagesEnabled(fragment: FieldSettingsFragment) {
  // Retrieves the `allowCreatingNewPackagesEnabled` flow from the fragment's ViewModel.
  fragment.viewModel.allowCreatingNewPackagesEnabled.collect(
    // For each new value emitted, this collector function is called.
    AllowCreatingNewPackagesEnabledCollector(fragment)
  )
}
