/*
 * Routes packageButtonsVisible to the fragment's collector while its view exists.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * A new view lifecycle needs a fresh call; this one ends with the old view.
 */
private suspend fun InternalTransferSettingsFragment.observePackageButtonsVisible() = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    viewModel.packageButtonsVisible.collect(PackageButtonCollector(this@observePackageButtonsVisible))
}
