/*
 * Reacts to each generated lot id by adding a new serial when the view model tracks by serial, and
 * then asks the screen to reset its scan search for the barcode.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId

import kotlinx.coroutines.flow.FlowCollector

class GenerateLotCollector(val viewModel: WarehouseTransferViewModel, val barcode: String?) :
    FlowCollector<ErpId> {
    override suspend fun emit(value: ErpId) {
        if (viewModel.isSerialTracking()) {
            viewModel.addNewSerial()
        }
        // A null barcode skips the reset action, so only the serial step runs.
        barcode?.let {
            viewModel._warehouseTransferScreenAction.emit(
                WarehouseTransferScreenAction.ResetScanSearchResult(
                    it
                )
            )
        }
    }

}
