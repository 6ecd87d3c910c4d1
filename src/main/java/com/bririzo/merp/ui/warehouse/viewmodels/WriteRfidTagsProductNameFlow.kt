package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flow that passes every upstream value through WriteRfidTagsViewModelMapCollector, which emits strings.
class WriteRfidTagsProductNameFlow<T>(private val upstream: Flow<T>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect runs the upstream again, so nothing is shared between collectors.
        this.upstream.collect(WriteRfidTagsViewModelMapCollector(collector))
    }
}
