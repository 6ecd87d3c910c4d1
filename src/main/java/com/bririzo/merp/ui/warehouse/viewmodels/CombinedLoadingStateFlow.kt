/*
 * Merges several UiState flows into one LoadingState flow, recomputed whenever any source emits;
 * combine stays silent until every source has emitted once.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

// Emits Loading while any of the combined states is loading, otherwise NotLoading.
class CombinedLoadingStateFlow(private val flowArray: Array<Flow<UiState<*>>>) : Flow<LoadingState> {
    override suspend fun collect(collector: FlowCollector<LoadingState>) {
        combine(*flowArray) {
            // The first Loading in array order wins, so when two sources are loading only the
            // earlier one's value is reported.
            val loading = it.firstOrNull { it is UiState.Loading } as? UiState.Loading
            // Emission happens inside the transform, so the trailing collect() only drives the
            // combine and discards its Unit results.
            collector.emit(
                if (loading != null) {
                    LoadingState.Loading(loading.value)
                } else {
                    LoadingState.NotLoading
                }
            )
        }.collect()
    }
}
