/*
 * Mirrors each Boolean the flow emits onto the checked state of the fragment's
 * setAvailableSourceLocation control.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class AvailableSourceLocationCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.setAvailableSourceLocation.isChecked = value
    }
}
