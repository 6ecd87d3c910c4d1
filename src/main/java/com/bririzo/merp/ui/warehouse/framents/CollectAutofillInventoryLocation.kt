/*
 * Forwards each autofillInventoryLocation value to an AutoFillLocationCollector built around this
 * fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun InstantInventorySettingsFragment.collectAutofillInventoryLocation() {
    viewModel.autofillInventoryLocation.collect(
        AutoFillLocationCollector(this)
    )
}
