/*
 * Turns each upstream transfer value into a packaging state, emitting once for every upstream
 * value, null ones included.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PackagingInfoState
import com.bririzo.merp.ui.warehouse.model.TransferData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PackagingInfoStateFlow(
    private val upstream: Flow<TransferData?>,
    private val viewModel: WarehouseTransferViewModel
) : Flow<PackagingInfoState?> {

    override suspend fun collect(collector: FlowCollector<PackagingInfoState?>) {
        upstream.collect {
            // Read per emission, so each state carries the flag's value at that moment; a null
            // transfer yields null packaging fields.
            val isBlindReception = viewModel.isBlindReception()
            collector.emit(PackagingInfoState(it?.packOperation, it?.productPackaging, it?.packagingUoM, isBlindReception))
        }
    }
}
