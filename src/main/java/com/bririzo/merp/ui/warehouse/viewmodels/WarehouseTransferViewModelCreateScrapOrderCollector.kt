/*
 * After a scrap order is created, marks the view model as scrapped and then refreshes pack
 * operations.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant

import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelCreateScrapOrderCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val packOperation: PackOperation
) : FlowCollector<ProductVariant> {
    override suspend fun emit(value: ProductVariant) {
        viewModel._isScrapped.value = true
        // A non-empty id list reloads all those operations; a null or empty list falls back to
        // reloading just this operation with the returned variant.
        viewModel._packOperationIds.value
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                viewModel.loadPackOperations(it)
            }
            ?: viewModel.reloadPackOperation(packOperation.id, value)
    }
}
