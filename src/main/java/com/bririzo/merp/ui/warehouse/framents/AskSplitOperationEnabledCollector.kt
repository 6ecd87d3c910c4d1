/*
 * Enables or disables the fragment's askSplitOperation to match each Boolean the collected flow
 * emits.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class AskSplitOperationEnabledCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.askSplitOperation.isEnabled = value
    }
}
