/*
 * Puts each Int it receives into the fragment's filterLabel, formatted with the filter_format
 * string resource.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.R

import kotlinx.coroutines.flow.FlowCollector

class FilterCollector(
    private val fragment: WriteRfidTagsFragment
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        fragment.binding.filterLabel.text = fragment.getString(R.string.filter_format, value)
    }
}
