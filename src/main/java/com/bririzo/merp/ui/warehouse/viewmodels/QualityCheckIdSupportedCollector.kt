/*
 * Turns each emitted quality check into an id paired with whether its test type is among the
 * supported test types, and hands the pair downstream.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import kotlinx.coroutines.flow.FlowCollector

class QualityCheckIdSupportedCollector(
    private val downstream: FlowCollector<Pair<ErpId, Boolean>>
) : FlowCollector<QualityCheckData> {
    override suspend fun emit(value: QualityCheckData) {
        // Unsupported checks are not filtered out; they still emit, paired with false.
        downstream.emit(
            Pair(
                value.id,
                QualityCheck.getSupportedTestTypes().contains(value.testType),
            )
        )
    }
}
