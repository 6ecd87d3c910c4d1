/*
 * Mirrors each Boolean the flow emits onto the checked state of the fragment's holdSourceLocation
 * control.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class HoldSourceCheckedCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.holdSourceLocation.isChecked = value
    }
}
