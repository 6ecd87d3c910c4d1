/*
 * Shows each emitted default-batch setting in the fragment's defaultBatchMenu list preference.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.R

import kotlinx.coroutines.flow.FlowCollector

internal class DefaultBatchCollector(private val fragment: WarehouseSettingsFragment) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null setting falls back to "batch", and a null lookup result leaves the menu
        // unchanged.
        fragment.getListPreferenceValue(
            R.array.choose_default_batch_names,
            R.array.choose_default_batch_values,
            value ?: "batch",
        )?.let { value -> fragment.defaultBatchMenu.value = value }
    }
}
