/*
 * Copies each emitted Boolean into the checked state of the fragment's createPackagesButton, one
 * assignment per emission.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class CreatePackagesCheckedCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.createPackagesButton.isChecked = value
    }
}
