/*
 * Toggles whether holdDestinationLocation is enabled for each emitted Boolean;
 * HoldDestinationCheckedCollector sets its checked state.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class HoldDestinationEnabledCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.holdDestinationLocation.isEnabled = value
    }
}
