package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.paging.PagingData
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import com.bririzo.merp.ui.warehouse.util.ListType

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
If ERP service is V15 or higher, append is_wave eq filter on user input filter value
according to the [listType] value requirements.
 */
internal suspend fun BatchListViewModel.emitBatchItems(
    collector: FlowCollector<PagingData<BatchPickingItem>>,
    userInputFilterValue: List<Any>,
    searchTerm: String,
) {
    // Servers before V15 get the user filter unchanged. On newer ones, PICKING_WAVE adds is_wave =
    // true and any other list type adds is_wave = false.
    val filterValue = if (ErpService.getInstance().isV15AndHigher()) {
        userInputFilterValue + listOf(OEDomain.eq("is_wave", listType == ListType.PICKING_WAVE))
    } else userInputFilterValue

    collector.emitAll(getBatchPickingItemsUseCase.invoke(filterValue, searchTerm))
}
