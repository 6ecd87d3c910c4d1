/*
 * Pushes every emitted Boolean into the fragment's product confirmation checkbox as its checked
 * state.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class ConfirmProductCollector(private val fragment: FieldSettingsFragment) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.confirmProduct.isChecked = value
    }
}
