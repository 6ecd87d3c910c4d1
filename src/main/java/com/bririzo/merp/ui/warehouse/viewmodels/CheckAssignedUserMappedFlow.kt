/*
 * Wraps a UiState flow so that each collection routes every upstream state through a
 * CheckAssignedUserMapStateCollector around the caller's collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CheckAssignedUserMappedFlow(
    private val flow: Flow<UiState<Unit>>,
) : Flow<UiState<Unit>> {
    override suspend fun collect(collector: FlowCollector<UiState<Unit>>) {
        // Upstream starts only here, once per collect call.
        flow.collect(CheckAssignedUserMapStateCollector(collector))
    }
}
