/*
 * Mirrors each emitted Boolean onto the lotForLocation checkbox of an
 * InternalTransferSettingsFragment.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class LotForLocationCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.lotForLocation.isChecked = value
    }
}
