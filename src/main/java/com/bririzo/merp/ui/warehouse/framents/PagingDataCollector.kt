/*
 * Hands each PagingData from the view model to the batch list adapter, which diffs and displays
 * it.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.paging.PagingData
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import kotlinx.coroutines.flow.FlowCollector

class PagingDataCollector(
    private val fragment: BatchListFragment
) : FlowCollector<PagingData<BatchPickingItem>> {

    override suspend fun emit(value: PagingData<BatchPickingItem>) {
        fragment.adapter.submitData(value)
    }
}
