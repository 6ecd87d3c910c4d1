/*
 * Shows a "checked of total" tag count and sets the select-all checkbox from each emitted
 * (checked, all) pair.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.R

class TagCountCollector(
    private val fragment: WriteRfidTagsFragment,
) : kotlinx.coroutines.flow.FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (checked, all) = value
        // The box is unticked when nothing is checked, even for (0, 0).
        fragment.binding.tagsCheckbox.isChecked = checked > 0 && checked >= all
        fragment.binding.tagsCount.text =
            fragment.getString(R.string.format_num_num, checked.toString(), all.toString())
    }
}
