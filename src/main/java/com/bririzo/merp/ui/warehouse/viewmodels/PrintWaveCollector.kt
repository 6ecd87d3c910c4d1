/*
 * Serves as the terminal collector for a flow of waves, forwarding each one into the view model's
 * shared screen-action flow.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.framents.BatchListScreenAction
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a [BatchListScreenAction.PrintWave] event for each StockPickingWave.
 */
internal class PrintWaveCollector(private val viewModel: BatchListViewModel) :
    FlowCollector<StockPickingWave> {
    override suspend fun emit(it: StockPickingWave) {
        // Each wave is wrapped unchanged, with no filtering, so duplicate waves yield duplicate
        // print actions.
        viewModel._batchListScreenAction.emit(BatchListScreenAction.PrintWave(it))
    }
}
