/*
 * Passes each loaded customer, including null, to the view model's updateCustomer with the flag
 * set to false.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.Customer

import kotlinx.coroutines.flow.FlowCollector

class LoadCustomerCollector(private val viewModel: WarehouseTransferViewModel) : FlowCollector<Customer?> {
    override suspend fun emit(value: Customer?) {
        viewModel.updateCustomer(value, false)
    }
}
