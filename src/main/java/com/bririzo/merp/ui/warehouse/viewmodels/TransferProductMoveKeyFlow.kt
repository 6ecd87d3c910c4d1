package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.TransferProductData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each product to its pack operation's move key, or null when any link is missing. */
class TransferProductMoveKeyFlow(private val upstream: Flow<TransferProductData>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Emits once per upstream product, including nulls, so repeated keys are not filtered
        // here.
        upstream.collect { product ->
            collector.emit(product.transferData?.packOperation?.moveId?.key?.longValue())
        }
    }
}
