/*
 * Validates a warehouse wave of stock pickings as a cold Flow that emits Loading and then either
 * Success carrying the wave id or the shared error state. It first loads the wave's move lines and
 * keeps those whose done quantity should be cleared. It zeroes that quantity on each kept line
 * with concurrent writes, then asks the warehouse service to validate the wave. If validation
 * fails after zeroing, it writes the loaded quantities back. The elapsed time of each remote step
 * is added as a metric on one performance trace, which is stopped in a finally block.
 */
package com.bririzo.merp.ui.warehouse.domain

import android.content.Context
import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.remote.unzip
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.PackOperationsRepository
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.util.TracingScope
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ValidateStockPickingWaveUseCase(
    private val warehouseServiceAsync: WarehouseServiceAsync,
    private val packOperationsRepository: PackOperationsRepository,
    private val stockPickingDetailsRepository: StockPickingDetailsRepository
) {

    operator fun invoke(
        context: Context,
        waveId: ErpId,
        listType: ListType
    ): Flow<UiState<ErpId>> = flow {
        // takeLast(100) keeps at most the last 100 characters of the trace name, so this shorter
        // name passes through unchanged.
        val trace = Trace.create("ValidateStockPickingWaveUseCase.invoke".takeLast(100))
        trace.start()
        val tracingScope = TracingScope(trace)
        try {
            emit(UiState.Loading())
            // The field written for the done quantity depends on the server: "quantity" when isV17
            // is set, "qty_done" otherwise.
            val quantityKey = if (ErpService.getInstance().isV17) {
                "quantity"
            } else {
                "qty_done"
            }
            var loadPackOperationsTime = SystemClock.elapsedRealtime()
            val packOperations = loadPackOperationsToNullify(waveId)
                .getOrEmpty()
            tracingScope.incrementMetric("loadPackOperationsToNullify_ms", SystemClock.elapsedRealtime() - loadPackOperationsTime)
            // When no line qualifies, the wave is validated directly and no quantity writes are
            // made.
            val result = if (packOperations.isNotEmpty()) {
                // Reset done quantities before validating; put them back if validation fails
                val packOperationsToUpdate = packOperations
                    .associate {
                        // associate keys each record by line id, so three lines give three records
                        // that each set the quantity field to 0; a repeated id would keep only one
                        // entry.
                        it.id to ErpRecord(quantityKey, 0)
                    }
                var updateTime = SystemClock.elapsedRealtime()
                val nullifyOperationsResponse = updatePackOperations(packOperationsToUpdate)
                tracingScope.incrementMetric("updatePackOperationsToNullify_ms", SystemClock.elapsedRealtime() - updateTime)
                // A failed zeroing becomes the result, so validation is not attempted and no
                // restore write is made on this path.
                when (nullifyOperationsResponse) {
                    is Try.Success -> {
                        val validateWaveTime = SystemClock.elapsedRealtime()
                        val validateResponse = warehouseServiceAsync.validateWave(context, waveId, listType).also {
                            tracingScope.incrementMetric("validateWave_ms", SystemClock.elapsedRealtime() - validateWaveTime)
                        }
                        // Restore runs only when validation fails; its own outcome is ignored and
                        // the validation error is still what gets returned.
                        if (validateResponse is Try.Error) {
                            val recordsToRestore = packOperations
                                .associate {
                                    // Each line gets back the value read from the same field when
                                    // it was loaded.
                                    it.id to ErpRecord(quantityKey, it.getFloatValue(quantityKey))
                                }
                            updateTime = SystemClock.elapsedRealtime()
                            updatePackOperations(recordsToRestore)
                            tracingScope.incrementMetric("updatePackOperationsToRestore_ms", SystemClock.elapsedRealtime() - updateTime)
                        }
                        validateResponse
                    }
                    is Try.Error -> nullifyOperationsResponse
                }
            } else {
                val validateWaveTime = SystemClock.elapsedRealtime()
                warehouseServiceAsync.validateWave(context, waveId, listType).also {
                    tracingScope.incrementMetric("validateWave_ms", SystemClock.elapsedRealtime() - validateWaveTime)
                }
            }
            // Any error collapses into UiState.error, so the cause is not passed to the collector.
            when (result) {
                is Try.Success -> emit(UiState.Success(waveId))
                is Try.Error -> emit(UiState.error)
            }
        } finally {
            // The finally block stops the trace even when a call throws or the collector cancels
            // the flow.
            trace.stop()
        }
    }

    /**
     * One async update is started per record inside coroutineScope, so all of them finish, or a
     * thrown failure cancels the rest, before this returns. awaitAll keeps the map's order, and
     * unzip turns the per-record results into one Try.
     */
    private suspend fun updatePackOperations(recordsToUpdate: Map<ErpId, ErpRecord>): Try<List<Boolean>> {
        return coroutineScope {
            recordsToUpdate.map {
                async { stockPickingDetailsRepository.updatePackOperation(it.value, it.key) }
            }.awaitAll().unzip()
        }
    }

    private suspend fun loadPackOperationsToNullify(waveId: ErpId): Try<List<PackOperation>> {
        // The query matches lines whose picking's batch field equals the wave id and fetches only
        // the listed fields.
        val packOperationsResponse = packOperationsRepository.loadPackOperations(
            arrayOf(
                OEDomain.eq("picking_id." + StockPicking.getBatchField(), waveId)
            ),
            setOf("tracking", PackOperation.getFieldDoneQty(), "quantity", "reserved_qty", "product_qty", "picked", PackOperation.getFieldProcessed())
        )
        return when (packOperationsResponse) {
            is Try.Success -> try {
                val isV11AndHigher = ErpService.getInstance().isV11AndHigher
                val isV17 = ErpService.getInstance().isV17
                Try.Success(
                    packOperationsResponse.value.filter {
                        // When isV11AndHigher is true and isV17 is false, every line is dropped.
                        // For example, a v14 server gives true && !false, which is false, so
                        // nothing is zeroed and the wave is validated directly.
                        it.doneQTY > 0 && it.isTracking && !it.isProcessed && (!isV11AndHigher || isV17)
                    }
                )
            } catch (e: Throwable) {
                // An exception thrown while reading the flags or the line properties becomes a
                // Try.Error instead of leaving the flow.
                Try.Error(e)
            }
            is Try.Error -> packOperationsResponse
        }
    }
}
