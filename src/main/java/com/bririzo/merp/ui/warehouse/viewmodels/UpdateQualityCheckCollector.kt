/*
 * Feeds each emitted quality check to the view model's updateQualityCheck, so the upstream emitter
 * waits until that update returns.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateQualityCheckCollector(
    private val viewModel: QualityCheckViewModel,
) : FlowCollector<QualityCheckData> {
    override suspend fun emit(value: QualityCheckData) {
        viewModel.updateQualityCheck(value)
    }
}
