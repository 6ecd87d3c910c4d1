/*
 * Each collect starts a separate pass over the upstream flow and relays its states through a
 * ProcessProductCollector.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProcessProductFlow(
    private val upstream: Flow<UiState<ProcessProductResult>>
) : Flow<UiState<ApplyProductResult.ProcessProduct>> {

    override suspend fun collect(
        collector: FlowCollector<UiState<ApplyProductResult.ProcessProduct>>
    ) {
        upstream.collect(ProcessProductCollector(collector))
    }
}
