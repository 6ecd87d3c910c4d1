/*
 * Takes the TransferData out of each TransferProductData in source, and a null passes through, so
 * collectors must handle a missing TransferData.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.TransferData
import com.bririzo.merp.ui.warehouse.model.TransferProductData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransferDataFlow(private val source: Flow<TransferProductData>): Flow<TransferData?> {
    override suspend fun collect(collector: FlowCollector<TransferData?>) {
        source.collect(TransferDataFlowCollector(collector))
    }
}
