package com.bririzo.merp.ui.warehouse.framents

/**
 * This suspend function collects the `scanSourceLocationOnce` flow from the fragment's
 * ViewModel and executes the `ScanSourceLocationOnceCheckedCollector` for each new emission.
 *
 * @param fragment The `FieldSettingsFragment` instance that holds the ViewModel.
 */
internal suspend fun collectScanSourceLocationOnce(fragment: FieldSettingsFragment) {
  // Collects the `scanSourceLocationOnce` flow from the fragment's ViewModel.
  fragment.viewModel.scanSourceLocationOnce.collect(
    // For each emitted value, this collector function is called.
    ScanSourceLocationOnceCheckedCollector(fragment)
  )
}
