package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import kotlinx.coroutines.flow.FlowCollector

class QualityCheckProcessedCountCollector(
    private val downstream: FlowCollector<Pair<Int, Int>>
) : FlowCollector<Map<*, QualityCheckData>> {
    /**
     * Example: 3 checks with 1 processed emit (2, 3), and an empty map emits (1, 0).
     */
    override suspend fun emit(value: Map<*, QualityCheckData>) {
        // processed count plus one, paired with the total number of checks
        downstream.emit(
            Pair(
                value.values.count { it.processed } + 1,
                value.size,
            )
        )
    }
}
