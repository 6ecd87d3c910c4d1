package com.bririzo.merp.ui.warehouse.framents

/**
 * This suspend function collects the `changeSourceLocation` flow from the fragment's
 * ViewModel and executes the `ChangeSourceLocationCheckedCollector` for each new emission.
 *
 * @param fragment The `FieldSettingsFragment` instance that holds the ViewModel.
 */
internal suspend fun collectChangeSourceLocation(fragment: FieldSettingsFragment) {
  // Collects the `changeSourceLocation` flow from the fragment's ViewModel.
  fragment.viewModel.changeSourceLocation.collect(
    // For each emitted value, this collector function is called.
    ChangeSourceLocationCheckedCollector(fragment)
  )
}
