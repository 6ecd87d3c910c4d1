/*
 * Toggles the visibility of packageButton and createPackagesButton together: true shows both,
 * false hides both.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class PackageButtonCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.packageButton.isVisible = value
        fragment.createPackagesButton.isVisible = value
    }

}
