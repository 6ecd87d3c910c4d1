/*
 * Forwards each nullable String the flow emits to the fragment's askInternalTransfer through
 * setValue.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class AskInternalTransferCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null value is passed to setValue as it is.
        fragment.askInternalTransfer.setValue(value)
    }
}
