/*
 * Copies each emitted Boolean into the fragment's automatic line-receiving checkbox, so the box
 * tracks the flow's latest value.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class ReceiveLineAutomaticallyCollector(private val fragment: FieldSettingsFragment) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.receiveLineAutomatically.isChecked = value
    }
}
