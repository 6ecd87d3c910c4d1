package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.TransferProductData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each product to its stock move's description, or empty if there is none. */
class TransferProductDescriptionFlow(private val upstream: Flow<TransferProductData>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect {
            val description = it.transferData?.stockMove?.description
            // A missing transfer, stock move or description all become "", indistinguishable
            // downstream from an empty description.
            collector.emit(description ?: "")
        }
    }
}
