package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.LoadingState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flow of the error states found in the upstream flow.
class WriteRfidTagsErrorFlow<T>(private val upstream: Flow<T>) : Flow<LoadingState.Error> {

    override suspend fun collect(collector: FlowCollector<LoadingState.Error>) {
        // Errors keep their upstream order. The flow completes with upstream even if no error was
        // seen.
        this.upstream.collect(WriteRfidTagsViewModelMapNotNullCollector(collector))
    }
}
