/*
 * Forwards only the transferData part of each value and drops productData; a null transferData is
 * sent on as null, not skipped.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.TransferData
import com.bririzo.merp.ui.warehouse.model.TransferProductData

import kotlinx.coroutines.flow.FlowCollector

class TransferDataFlowCollector(private val downstream: FlowCollector<TransferData?>): FlowCollector<TransferProductData> {

    override suspend fun emit(value: TransferProductData) {
        downstream.emit(value.transferData)
    }
}
