/*
 * Feeds each emitted String, with the ask_backorder names and values arrays, through
 * getListPreferenceValue into the fragment's askBackorder.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.R
import kotlinx.coroutines.flow.FlowCollector

class AskBackorderCollector(
    private val fragment: WarehouseSettingsFragment
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val updatedText = fragment.getListPreferenceValue(
            R.array.ask_backorder_names,
            R.array.ask_backorder_values,
            value
        )
        // A null result leaves askBackorder's current value unchanged.
        updatedText?.let { fragment.askBackorder.value = it }
    }
}
