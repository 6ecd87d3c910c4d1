/*
 * Copies each lotForLocation value onto the lotForLocation control's checked state as it arrives.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun InstantInventorySettingsFragment.collectLotForLocation() {
    viewModel.lotForLocation.collect(
        { lotForLocation.isChecked = it }
    )
}
