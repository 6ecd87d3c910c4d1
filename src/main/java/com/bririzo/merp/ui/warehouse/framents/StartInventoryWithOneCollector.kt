/*
 * Sets the startInventoryWithOne checkbox from each emitted Boolean, then recomputes whether it
 * can be edited from hideProductsQuantity.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal   class StartInventoryWithOneCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    /**
     * The enabled state is recomputed only when this flow emits, so a later change to
     * hideProductsQuantity alone does not update it.
     */
    override suspend fun emit(value: Boolean) {
        fragment.startInventoryWithOne.isChecked = value
        // Editable only while product quantities are not hidden
        fragment.startInventoryWithOne.isEnabled = !fragment.hideProductsQuantity.isChecked
    }
}
