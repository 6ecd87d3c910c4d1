package com.bririzo.merp.ui.warehouse.viewmodels

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.FlowCollector

private class StartTransferCollector(
    private val viewModel: PickingWaveDetailsViewModel,
    private val measureTrace: Trace,
    private val pickingWaveOperationItems: PickingWaveOperationItems
) : FlowCollector<StockPickingWave>{
    override suspend fun emit(value: StockPickingWave) {
        viewModel._wave.value = UiState.Success(value)

        // Measure computing todo items map
        val todo = measureTrace.measureBlock(
            "compute_todo_operations_ms"
        ) {
            // Keeps unfinished items only: unprocessed pack operations, and package levels whose
            // isDone is not true, so null counts as not done.
            val initialLeftTransfers = pickingWaveOperationItems.operationsToPick
                .asSequence()
                .filter { item ->
                    when (item) {
                        is TransferOperationItem.PackOperationItem -> (!item.packOperation.isProcessed)
                        is TransferOperationItem.PackageLevelItem -> (item.packageLevel.isDone != true)
                    }
                }
                .groupBy {
                    when (it) {
                        is TransferOperationItem.PackageLevelItem -> {
                            it.packageLevel.picking.key
                        }
                        is TransferOperationItem.PackOperationItem -> {
                            it.packOperation.picking.key
                        }
                    }
                }
            // Items with a null picking key are dropped. Each remaining picking maps to its count
            // of unfinished items, e.g. three open items in one picking give that key 3.
            initialLeftTransfers.entries
                .filter { it.key != null }
                .associate { it.toPair() }
                .mapValues { (_, ops) -> ops.size }
        }

        viewModel._waveProcessingState.value = PickingWaveDetailsViewModel.WaveProcessingState(
            allOperations = pickingWaveOperationItems.operationsToPick,
            leftToProcess = todo
        )

        measureTrace.measureBlock(
            "startCurrentOperation_ms"
        ) {
            // Called only after _waveProcessingState has been assigned the new counts.
            viewModel.startCurrentOperation()
        }
    }

}
