/*
 * Turns each TransferProductData from source into a CustomerButtonState through
 * CustomerButtonFlowCollector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.CustomerButtonState
import com.bririzo.merp.ui.warehouse.model.TransferProductData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CustomerButtonFlow(private val source: Flow<TransferProductData>, private val viewModel: WarehouseTransferViewModel): Flow<CustomerButtonState> {
    override suspend fun collect(collector: FlowCollector<CustomerButtonState>) {
        // Each collect call collects source again, and the mapping runs inline in the collecting
        // coroutine with no buffering.
        source.collect(CustomerButtonFlowCollector(collector, viewModel))
    }
}
