/*
 * Each collect subscribes to the upstream product results and relays them through a
 * ProcessProductBatchCollector. As a result, every success reaches the collector paired with this
 * flow's pickings list, and nothing runs until the flow is collected.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProcessProductBatchFlow(
    private val upstream: Flow<UiState<ProcessProductResult>>,
    private val stockPickings: List<StockPicking>
) : Flow<UiState<ApplyProductResult.ProcessProductBatch>> {

    override suspend fun collect(
        collector: FlowCollector<UiState<ApplyProductResult.ProcessProductBatch>>
    ) {
        upstream.collect(
            ProcessProductBatchCollector(
                downstream = collector,
                stockPickings = stockPickings
            )
        )
    }
}
