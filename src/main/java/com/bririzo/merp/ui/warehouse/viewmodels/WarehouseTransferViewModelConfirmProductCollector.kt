/*
 * On a confirmed product line, stores the returned record as the confirmed line before telling the
 * screen to finish the transfer, so the record is set when the action is sent.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpRecord

import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelConfirmProductCollector(
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<ErpRecord> {
    override suspend fun emit(value: ErpRecord) {
        viewModel._confirmedLine.set(value)
        viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishTransfer)
    }
}
