package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.TransferData
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransferDataFlow(private val upstream: Flow<TransferProductData>) : Flow<TransferData?> {

    override suspend fun collect(collector: FlowCollector<TransferData?>) {
        // Maps each upstream item to its transferData one-to-one, passing nulls through rather
        // than dropping them.
        upstream.collect { collector.emit(it.transferData) }
    }
}
