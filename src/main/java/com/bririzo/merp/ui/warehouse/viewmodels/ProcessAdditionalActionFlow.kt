/*
 * Wraps an upstream flow of popup states so that collecting it routes each state through
 * ProcessAdditionalActionCollector into the caller's collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.PopupDialogData
import com.bririzo.merp.util.AdditionalActionResult
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProcessAdditionalActionFlow(private val upstream: Flow<UiState<PopupDialogData>>, private val viewModel: PickingWaveDetailsViewModel) : Flow<UiState<AdditionalActionResult>> {

    override suspend fun collect(collector: FlowCollector<UiState<AdditionalActionResult>>) {
        // Each collect call builds a fresh adapter, and only the view model is shared between
        // collections.
        upstream.collect(ProcessAdditionalActionCollector(collector, viewModel))
    }
}
