package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class GroupLinesCollector(private val fragment: WarehouseSettingsFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.groupLines.isChecked = value
        // Records only the first emitted value; later emissions never overwrite the initial value.
        if (fragment.viewModel.initialGroupedLinesValue == null) {
            fragment.viewModel.initialGroupedLinesValue = value
        }
    }
}
