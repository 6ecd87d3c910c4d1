/*
 * Pushes each emitted list of checked tag items into the fragment's adapter and switches the
 * screen between an empty state, with the scan button and label, and the tag list.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.core.view.isVisible

import com.bririzo.merp.ui.warehouse.model.CheckedData
import com.bririzo.merp.ui.warehouse.model.WriteRfidTagItem

class CheckedTagsCollector(
    private val fragment: WriteRfidTagsFragment,
) : kotlinx.coroutines.flow.FlowCollector<List<CheckedData<WriteRfidTagItem>>> {
    override suspend fun emit(values: List<CheckedData<WriteRfidTagItem>>) {
        fragment.adapter.submitList(values)
        val isEmpty = values.isEmpty()
        fragment.binding.tagsCheckbox.isEnabled = !isEmpty
        fragment.binding.scanButton.isVisible = isEmpty
        fragment.binding.scanLabel.isVisible = isEmpty
        fragment.binding.tagList.isVisible = !isEmpty
        // Every emission ends any pull-to-refresh spinner, and refresh then stays enabled only
        // while items exist.
        fragment.binding.swipeRefresh.isRefreshing = false
        fragment.binding.swipeRefresh.isEnabled = !isEmpty
    }
}
