/*
 * Passes each loaded list of pack operations, together with the picking they were requested for,
 * to the view model's checkOperation.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.flow.FlowCollector

internal class PickingOperationsCollector(
    private val viewModel: PackingProcessingViewModel,
    private val picking: StockPicking,
) : FlowCollector<List<PackOperation>> {
    override suspend fun emit(value: List<PackOperation>) {
        viewModel.checkOperation(value, picking)
    }
}
