/*
 * Feeds each emitted String, with the ask_split_operations names and values arrays, through
 * getListPreferenceValue into the fragment's askSplitOperation.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.R
import kotlinx.coroutines.flow.FlowCollector

class AskSplitOperationCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val updatedText = fragment.getListPreferenceValue(
            R.array.ask_split_operations_names,
            R.array.ask_split_operations_values,
            value
        )
        // A null result leaves askSplitOperation's current value unchanged.
        updatedText?.let { fragment.askSplitOperation.value = it }
    }
}
