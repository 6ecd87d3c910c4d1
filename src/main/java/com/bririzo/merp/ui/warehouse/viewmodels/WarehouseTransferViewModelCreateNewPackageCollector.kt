/*
 * Routes a newly created package record to the view model method that matches the package role
 * fixed at construction.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpRecord

import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelCreateNewPackageCollector(
    private val typeOfPackage: TypeOfPackage,
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<ErpRecord> {
    override suspend fun emit(value: ErpRecord) {
        // Each TypeOfPackage constant has its own branch; DEST_CONTAINER_UPDATE calls
        // updateDestinationContainer rather than applyDestinationContainer.
        when (typeOfPackage) {
            TypeOfPackage.SOURCE -> viewModel.applySourcePackage(value)
            TypeOfPackage.DEST -> viewModel.applyDestinationPackage(value)
            TypeOfPackage.DEST_CONTAINER -> viewModel.applyDestinationContainer(value)
            TypeOfPackage.DEST_CONTAINER_UPDATE -> viewModel.updateDestinationContainer(value)
        }
    }
}
