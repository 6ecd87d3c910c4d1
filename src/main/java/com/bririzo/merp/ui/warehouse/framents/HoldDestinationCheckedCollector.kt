/*
 * Sets the checked state of the fragment's holdDestinationLocation from each emitted Boolean,
 * overwriting the previous value.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class HoldDestinationCheckedCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.holdDestinationLocation.isChecked = value
    }
}
