/*
 * Applies each quick-info emission to the fragment's screen. Non-null data fills the list with its
 * items and shows it; null resets the screen and hides the list.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.model.QuickInfoData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class QuickInfoCollector(
    private val scope: CoroutineScope,
    private val fragment: InfoFragment
) : FlowCollector<QuickInfoData?> {

    override suspend fun emit(value: QuickInfoData?) {
        if (value != null) {
            // Scrolls back to the first row before the new items are submitted, and rebuilds the
            // options menu.
            fragment.binding.recyclerView.scrollToPosition(0)
            fragment.mActivity.invalidateOptionsMenu()
            fragment.adapter.submitList(value.items)
            fragment.setVisibilityList(true)
        } else {
            fragment.resetScreen()
            fragment.setVisibilityList(false)
        }
    }
}
