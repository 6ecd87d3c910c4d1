/*
 * Copies each emitted Boolean onto the checked state of the fragment's packageButton.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class PackageButtonCheckedCollector(
    private val fragment: InstantInventorySettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.packageButton.isChecked = value
    }
}
