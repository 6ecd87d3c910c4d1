/*
 * Collects a Boolean flow that controls the packing list and validate button. When true, the list
 * is shown and the validate button appears only if the stock picking is not done. When false, both
 * are hidden.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.view.View

import kotlinx.coroutines.flow.FlowCollector

class PackingListVisibilityCollector constructor(private val fragment: PackingProcessingFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.binding.run {
            if (value) {
                packingList.visibility = View.VISIBLE
                btnValidatePicking.visibility = if (!fragment.vm.stockPicking.isDone) View.VISIBLE else View.GONE
            } else {
                packingList.visibility = View.GONE
                btnValidatePicking.visibility = View.GONE
            }
        }
    }
}
