/*
 * Suspends while collecting viewModel.writeEnabled, passing each value to a WriteEnabledCollector
 * for this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend fun WriteRfidTagsFragment.observeWriteEnabled() {
    viewModel.writeEnabled.collect(WriteEnabledCollector(this))
}
