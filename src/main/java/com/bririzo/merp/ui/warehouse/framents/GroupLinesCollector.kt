package com.bririzo.merp.ui.warehouse.framents

import kotlinx.coroutines.flow.FlowCollector

internal class GroupLinesCollector(
    private val fragment: PackingSettingsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.groupLines.isChecked = value
        // Remember only the first emitted value
        if (fragment.viewModel.initialGroupedLinesValue == null) {
            // Null means nothing is stored yet; once set, later emissions only move the toggle.
            fragment.viewModel.initialGroupedLinesValue = value
        }
    }
}
