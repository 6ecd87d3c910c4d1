/*
 * Treats each emitted id only as a signal and asks the view model to reload its data.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import kotlinx.coroutines.flow.FlowCollector

class CheckAvailabilityCollector(private val viewModel: PickingWaveDetailsViewModel) : FlowCollector<ErpId> {
    override suspend fun emit(value: ErpId) {
        viewModel.reloadData()
    }
}
