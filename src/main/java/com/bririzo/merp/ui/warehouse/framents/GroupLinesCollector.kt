/*
 * Pushes each emitted Boolean into the groupLines switch of the settings fragment it was built
 * for. It also stores the first value it receives in that fragment's view model.
 */
package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class GroupLinesCollector private constructor(
    private val packingFragment: PackingSettingsFragment?,
    private val warehouseFragment: WarehouseSettingsFragment?
) : FlowCollector<Boolean> {
    /**
     * Each public constructor passes null for the other fragment, so exactly one fragment is
     * non-null and emit updates only that one.
     */
    constructor(fragment: PackingSettingsFragment) : this(fragment, null)
    constructor(fragment: WarehouseSettingsFragment) : this(null, fragment)

    override suspend fun emit(value: Boolean) {
        packingFragment?.let { emit(it, value) }
        warehouseFragment?.let { emit(it, value) }
    }

    private fun emit(fragment: PackingSettingsFragment, value: Boolean) {
        fragment.groupLines.isChecked = value
        // Remember only the first emitted value
        if (fragment.viewModel.initialGroupedLinesValue == null) {
            fragment.viewModel.initialGroupedLinesValue = value
        }
    }

    private fun emit(fragment: WarehouseSettingsFragment, value: Boolean) {
        fragment.groupLines.isChecked = value
        // The value is stored only while the stored value is null, so later emissions move the
        // switch but keep the recorded initial state.
        if (fragment.viewModel.initialGroupedLinesValue == null) {
            fragment.viewModel.initialGroupedLinesValue = value
        }
    }
}
