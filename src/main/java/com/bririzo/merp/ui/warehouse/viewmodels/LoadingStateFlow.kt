/*
 * Wraps a loading-state flow so that collectors see the Loading value itself, or null for any
 * other state.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.LoadingState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoadingStateFlow(private val upstream: Flow<LoadingState>) :
    Flow<LoadingState.Loading?> {
    override suspend fun collect(collector: FlowCollector<LoadingState.Loading?>) {
        upstream.collect {
            // Each upstream value produces one emission, so non-loading states emit null instead
            // of being dropped.
            collector.emit(it as? LoadingState.Loading)
        }
    }
}
