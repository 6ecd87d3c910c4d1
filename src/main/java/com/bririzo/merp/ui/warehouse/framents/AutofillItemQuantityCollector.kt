/*
 * Mirrors each emitted Boolean onto the fragment's autofillItemQuantity check state, so the latest
 * value wins.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

class AutofillItemQuantityCollector(private val fragment: InternalTransferSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.autofillItemQuantity.isChecked = value
    }

}
