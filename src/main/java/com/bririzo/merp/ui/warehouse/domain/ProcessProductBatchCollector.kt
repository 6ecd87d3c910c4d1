/*
 * Adapts a downstream collector of batch results so it can take single product results. Each
 * success is wrapped together with the same stock pickings list, while loading and error states
 * pass through unchanged.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.FlowCollector

class ProcessProductBatchCollector(
    private val downstream: FlowCollector<UiState<ApplyProductResult.ProcessProductBatch>>,
    private val stockPickings: List<StockPicking>
) : FlowCollector<UiState<ProcessProductResult>> {

    override suspend fun emit(value: UiState<ProcessProductResult>) {
        val mapped = when (value) {
            is UiState.Success -> {
                val result = value.value
                UiState.Success(
                    ApplyProductResult.ProcessProductBatch(
                        pickings = stockPickings,
                        processProductResult = result
                    )
                )
            }

            is UiState.Loading -> value
            is UiState.Error -> value
        }
        // Every upstream state is forwarded exactly once and in the order it arrives.
        downstream.emit(mapped)
    }
}
