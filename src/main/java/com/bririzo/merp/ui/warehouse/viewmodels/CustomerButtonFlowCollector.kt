/*
 * Builds one CustomerButtonState for each incoming value and passes it straight downstream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.CustomerButtonState
import com.bririzo.merp.ui.warehouse.model.TransferProductData

import kotlinx.coroutines.flow.FlowCollector

class CustomerButtonFlowCollector(private val downstream: FlowCollector<CustomerButtonState>,  private val viewModel: WarehouseTransferViewModel): FlowCollector<TransferProductData> {

    override suspend fun emit(value: TransferProductData) {
        // A missing transferData gives a null customer and packOperation. The customer field stays
        // enabled unless enableCustomerField is exactly false, so null or true gives true.
        // isOwnerEnable is asked again for every value.
        downstream.emit(
            CustomerButtonState(
                value.transferData?.customer,
                value.transferData?.packOperation,
                value.productData,
                viewModel.isOwnerEnable(),
                value.transferData?.enableCustomerField != false
            )
        )
    }
}
