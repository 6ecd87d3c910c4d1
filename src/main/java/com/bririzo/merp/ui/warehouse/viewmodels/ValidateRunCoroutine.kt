/*
 * Runs one wave validation inside a performance trace: gathers pack operation ids from the items
 * to pick, calls the validate use case, expands successful results in order through
 * ValidateStockPickingFlatMapState, and collects the resulting states into the model's loading
 * state.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.os.SystemClock

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.util.collectUiState

import kotlinx.coroutines.flow.flatMapConcat

internal class ValidateRunCoroutine(
    private val model: PickingWaveDetailsViewModel,
    private val wave: StockPickingWave,
    private val items: PickingWaveOperationItems
) {
    suspend fun runValidate() {
        val trace = Trace.create("PickingWaveDetailsDialog.validate.runValidate".takeLast(100))
        trace.start()
        try {
            val startMs = SystemClock.elapsedRealtime()
            // Each transfer item gives the non-null ids in packOperationsOdoo11, or its own id
            // when that list is null or has none; e.g. [3, null, 5] gives [3, 5], duplicates
            // across items are then dropped.
            val packOperationIds = items.operationsToPick
                .filterIsInstance<TransferOperationItem>()
                .flatMap { (packOperation) ->
                    packOperation.packOperationsOdoo11
                        ?.mapNotNull { it?.id }
                        ?.takeIf { it.isNotEmpty() }
                        ?: listOf(packOperation.id)
                }
                .distinct()
            trace.incrementMetric("packOperationToPickIds_ms", SystemClock.elapsedRealtime() - startMs)

            model.validateWaveUseCase(wave.id, packOperationIds)
                .flatMapConcat(ValidateStockPickingFlatMapState(model))
                .collectUiState(model._loadingState, ValidateRunUiStateCollector(model, wave))
        } finally {
            // Placed in finally so the trace stops even when validation throws or the coroutine is
            // cancelled.
            trace.stop()
        }
    }
}
