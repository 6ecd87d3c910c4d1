/*
 * Flow wrapper whose collectors receive only the upstream's UiState.Success values.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilterIsInstanceFlow<T>(
    private val upstream: Flow<T?>
) : Flow<T?> {
    override suspend fun collect(collector: FlowCollector<T?>) {
        // Each collect call wraps the caller in a FilterIsInstanceCollector before subscribing
        // upstream.
        upstream.collect(FilterIsInstanceCollector(collector))
    }
}
