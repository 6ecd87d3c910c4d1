/*
 * Mirrors each Boolean the flow emits onto the fragment's destination-location confirmation
 * checkbox, so its checked state follows the latest value.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class ConfirmDestinationLocationCollector(private val fragment: FieldSettingsFragment) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.confirmDestinationLocation.isChecked = value
    }
}
