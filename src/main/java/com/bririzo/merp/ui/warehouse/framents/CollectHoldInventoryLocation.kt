/*
 * Forwards each holdInventoryLocation value to a HoldLocationCollector built around this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun InstantInventorySettingsFragment.collectHoldInventoryLocation() {
    viewModel.holdInventoryLocation.collect(
        HoldLocationCollector(this)
    )
}
