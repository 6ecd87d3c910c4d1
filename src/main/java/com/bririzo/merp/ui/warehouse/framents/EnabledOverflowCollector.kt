/*
 * Sets the fragment's enabledOverflow switch to checked or unchecked to match each emitted
 * Boolean.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class EnabledOverflowCollector(
    private val fragment: PackingSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.enabledOverflow.isChecked = value
    }
}
