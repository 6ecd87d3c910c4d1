package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

// For each new string value, switches to the batch items built from the current batch picking domain.
class SpecialFlatMapLatest(private val viewModel: BatchListViewModel) {
    suspend operator fun invoke(
        collector: FlowCollector<Any?>,
        value: Any?,
    ) {
        // Throws ClassCastException on null or non-string values; the cast also smart-casts value
        // for the call below.
        value as String
        collector.emitAll(
            viewModel.batchPickingDomain.transformLatest(ItemsTransformLatest(viewModel, value)),
        )
    }
}
