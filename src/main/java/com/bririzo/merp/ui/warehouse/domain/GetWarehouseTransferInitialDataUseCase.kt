/*
 * Builds the initial data for a warehouse transfer screen and emits it as UI states: Loading
 * first, then one Success or Error. It reads the warehouse key from the picking type and loads
 * that warehouse on the IO dispatcher. It then decides whether entire packages are moved and loads
 * the picking's item data through one of three repository paths. A Firebase Performance trace
 * spans the whole run and records how long the item load took. Failed loads become Try errors,
 * which end up as UiState.Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import android.content.Context
import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.WarehouseTransferInitialData
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.withContext

class GetWarehouseTransferInitialDataUseCase(
    private val stockPickingDetailsRepository: StockPickingDetailsRepository
) {

    operator fun invoke(
        stockPickingType: StockPickingType,
        picking: StockPicking
    ): Flow<UiState<WarehouseTransferInitialData>> = channelFlow {
        send(UiState.Loading)
        val trace = Trace.create("GetWarehouseTransferInitialDataUseCase.invoke".takeLast(100))
        trace.start()

        try {
            // A picking type without a warehouse key emits Error and ends the flow; the finally
            // block still stops the trace.
            val warehouseKey = stockPickingType.warehouse?.key ?: run {
                send(UiState.Error)
                return@channelFlow
            }

            val warehouse = withContext(Dispatchers.IO) {
                stockPickingDetailsRepository.loadWarehouse(warehouseKey)
            }
            // The nested folds join the warehouse result and the item result into one Try. A
            // failure at either stage, or an exception while building the combined data, becomes
            // UiState.Error.
            send(
                warehouse.fold(
                    onSuccess = { warehouse ->
                        val whTransferSettings = WHTransferSettings.getInstance(
                            ErpService.getInstance().application as Context,
                            warehouse,
                            stockPickingType
                        )

                        val moveEntirePackages = if (ErpService.getInstance().isV19andHigher) {
                            // On servers reported as v19 or newer, the flag comes from the
                            // transfer settings, and missing settings count as false; older
                            // servers use the picking type's own flag.
                            whTransferSettings?.isVentorEntirePackage == true
                        } else {
                            stockPickingType.isShowEntirePackages
                        }

                        // Loading time of the items is recorded as a metric on the trace
                        val stockPickingItemsDataResult = withContext(Dispatchers.IO) {
                            // elapsedRealtime is monotonic, so changes to the wall clock do not
                            // skew the recorded duration.
                            val startTime = SystemClock.elapsedRealtime()
                            val result = getStockPickingItemsData(picking, moveEntirePackages)
                            trace.incrementMetric(
                                "getStockPickingItemsData_ms",
                                SystemClock.elapsedRealtime() - startTime
                            )
                            result
                        }

                        stockPickingItemsDataResult.fold(
                            onSuccess = { stockPickingItemsData ->
                                try {
                                    Try.Success(WarehouseTransferInitialData(warehouse, stockPickingItemsData))
                                } catch (e: Throwable) {
                                    Try.Error(e)
                                }
                            },
                            onError = { Try.Error(it) }
                        )
                    },
                    onError = { Try.Error(it) }
                ).fold(
                    onSuccess = { UiState.Success(it) },
                    onError = { UiState.Error }
                )
            )
        } finally {
            trace.stop()
        }
    }

    /**
     * Chooses the repository call by checking three cases in order; only the first case reads a
     * flow rather than a single result.
     */
    private suspend fun getStockPickingItemsData(
        stockPicking: StockPicking,
        moveEntirePackages: Boolean
    ): Try<StockPickingItemsData> {
        val ongoingTransfers = stockPicking.operationsToPick
        // This path needs ongoing operations, a server that is exactly v13 and the new routing
        // module. It uses the last value the flow emits, and an empty flow becomes Try.Error.
        return if (ongoingTransfers.isNullOrEmpty().not() && ErpService.getInstance()
                .isV13 && stockPicking.isNewRoutingModuleInstalled
        ) {
            stockPickingDetailsRepository.loadOngoingRecordsStockPickingDetailsData(
                stockPicking.id,
                stockPicking.isRoutingModuleOptimized,
                moveEntirePackages
            ).lastOrNull() ?: Try.Error()
        } else if (ongoingTransfers.isNullOrEmpty()
                .not() && ErpService.getInstance().isV13AndHigher()
        ) {
            // The non-null assertion throws if the picking has no lineIdsWithoutPackage list.
            val allMoveIds = stockPicking.lineIdsWithoutPackage!!

            // The ongoing ids and line ids are merged without duplicates, keeping first-seen
            // order: ongoing [1, 2] and lines [2, 3] give [1, 2, 3]. If the line ids are empty,
            // the ongoing ids are used alone.
            val moveIds = if (allMoveIds.isNotEmpty() && ongoingTransfers.isNotEmpty()) {
                val mergedLines = ongoingTransfers.toSet() + allMoveIds
                mergedLines.toList()
            } else if (allMoveIds.isNotEmpty())
                allMoveIds
            else
                ongoingTransfers

            stockPickingDetailsRepository.loadStockPickingDetailsData(
                moveIds,
                stockPicking.id,
                stockPicking.isNewRoutingModuleInstalled,
                moveEntirePackages
            )
        } else {
            // Fallback when there are no ongoing operations or the server is older than v13. It
            // loads by picking id only, and entire-package moves apply only on v12 or newer.
            stockPickingDetailsRepository.loadStockPickingDetailsData(
                stockPicking.id,
                ErpService.getInstance().isV12AndHigher && moveEntirePackages,
                stockPicking.isNewRoutingModuleInstalled
            )
        }
    }

}
