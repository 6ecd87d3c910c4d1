/*
 * Turns one stock picking into a flow of UI states for its item data. The flow emits Loading
 * first. Then, on the IO dispatcher, it picks one of three repository loads, based on whether the
 * picking has operations to pick, the ErpService version flags and the routing-module flag. The
 * first branch forwards every repository update. The other two load once and send a single Success
 * or Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map

class GetStockPickingItemsDataUseCase(
    private val stockPickingDetailsRepository: StockPickingDetailsRepository,
) {
    operator fun invoke(
        ventorEntirePackage: Boolean,
        stockPicking: StockPicking,
    ) = channelFlow<UiState<StockPickingItemsData>> {
        send(UiState.Loading)
        // channelFlow keeps the flow open until this child coroutine completes, so the sends
        // inside it reach the collector.
        launch(Dispatchers.IO) {
            val stockPickingDetailsData = when {
                // This branch is taken only when operations exist, isV13 is true and the new
                // routing module is installed.
                !stockPicking.operationsToPick.isNullOrEmpty() &&
                        ErpService.getInstance().isV13 &&
                        stockPicking.isNewRoutingModuleInstalled -> {
                    // Keeps forwarding every update of the ongoing records
                    stockPickingDetailsRepository.loadOngoingRecordsStockPickingDetailsData(
                        pickingId = stockPicking.id,
                        isRoutingModuleOptimized = stockPicking.isRoutingModuleOptimized,
                        showEntirePackages = ventorEntirePackage
                    ).map { stockPickingDetailsData ->
                        when (stockPickingDetailsData) {
                            is Try.Success -> UiState.Success(stockPickingDetailsData.value)
                            is Try.Error -> UiState.Error()
                        }
                    }.collectLatest { send(it) }
                    // Results were already forwarded, so returning skips the single final send
                    // below.
                    return@launch
                }

                // This branch is taken when there are no operations to pick or isV13AndHigher is
                // false, and it loads by picking id alone.
                stockPicking.operationsToPick.isNullOrEmpty() ||
                        !ErpService.getInstance().isV13AndHigher() -> {
                    // Entire-package display is requested only when isV12AndHigher is true;
                    // otherwise false is passed.
                    val isOptEntirePackage = if (ErpService.getInstance()
                            .isV12AndHigher
                    ) ventorEntirePackage else false
                    stockPickingDetailsRepository.loadStockPickingDetailsData(
                        pickingId = stockPicking.id,
                        showEntirePackage = isOptEntirePackage,
                        isNewRoutingModule = stockPicking.isNewRoutingModuleInstalled
                    )
                }

                else -> {
                    // Lines without a package are preferred; all operationsToPick are used when
                    // that list is null or empty.
                    stockPickingDetailsRepository.loadStockPickingDetailsData(
                        packOperationIds = if (stockPicking.lineIdsWithoutPackage.isNullOrEmpty()) stockPicking.operationsToPick else stockPicking.lineIdsWithoutPackage,
                        pickingId = stockPicking.id,
                        showEntirePackage = ventorEntirePackage,
                        isNewRoutingModule = stockPicking.isNewRoutingModuleInstalled
                    )
                }
            }

            // Error drops any detail carried by the Try.
            send(
                when (stockPickingDetailsData) {
                    is Try.Success ->
                        UiState.Success(stockPickingDetailsData.value)

                    is Try.Error -> UiState.Error()
                }
            )
        }
    }
}
