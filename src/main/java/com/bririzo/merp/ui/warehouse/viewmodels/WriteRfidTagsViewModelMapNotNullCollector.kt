package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.LoadingState

import kotlinx.coroutines.flow.FlowCollector

class WriteRfidTagsViewModelMapNotNullCollector<T>(private val downstream: FlowCollector<LoadingState.Error>) : FlowCollector<T> {

    // Only error states are passed on; every other state is dropped.
    override suspend fun emit(value: T) {
        // A non-null value that is not a LoadingState throws ClassCastException here. A null value
        // passes the cast and is dropped.
        val loadingState = value as LoadingState?
        val error = loadingState as? LoadingState.Error
        if (error != null) {
            this.downstream.emit(error)
        }
    }
}
