package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

/**
 * Pushes each emitted value into the lot-for-location checkbox; collect on the main thread.
 */
internal  class LotForLocationCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.lotForLocation.isChecked = value
    }
}
