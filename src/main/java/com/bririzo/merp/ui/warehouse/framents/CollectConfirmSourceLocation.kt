package com.bririzo.merp.ui.warehouse.framents

/**
 * This suspend function is responsible for collecting the `confirmSourceLocation` flow from
 * the `FieldSettingsFragment`'s ViewModel. For each new value emitted, it invokes the
 * `ConfirmSourceLocationCheckedCollector` function to handle the state.
 *
 * @param fragment The `FieldSettingsFragment` containing the ViewModel.
 */
internal suspend fun collectConfirmSourceLocation(fragment: FieldSettingsFragment) {
  // Collects the `confirmSourceLocation` flow from the fragment's ViewModel.
  fragment.viewModel.confirmSourceLocation.collect(
    // For each emission, this collector function is called to manage the state.
    ConfirmSourceLocationCheckedCollector(fragment)
  )
}
