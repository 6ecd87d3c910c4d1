/*
 * Forwards each quality check emitted by a flow to the view model's updateQualityCheck, one at a
 * time in emission order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import kotlinx.coroutines.flow.FlowCollector

internal class QualityCheckUpdateCollector(
    private val viewModel: QualityCheckViewModel,
) : FlowCollector<QualityCheckData> {
    override suspend fun emit(value: QualityCheckData) {
        viewModel.updateQualityCheck(value)
    }
}
