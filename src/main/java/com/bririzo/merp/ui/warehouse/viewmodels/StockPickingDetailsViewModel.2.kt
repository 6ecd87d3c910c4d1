package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingItemsDataUseCase
import com.bririzo.merp.ui.warehouse.domain.GetWarehouseTransferInitialDataUseCase
import com.bririzo.merp.ui.warehouse.model.StockPickingData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class StockPickingDetailsViewModel(
    val stockPickingType: StockPickingType,
    private val stockPickingDetailsRepository: StockPickingDetailsRepository,
    private val warehouseServiceAsync: WarehouseServiceAsync,
    private val getStockPickingItemsDataUseCase: GetStockPickingItemsDataUseCase,
    private val getWarehouseTransferInitialDataUseCase: GetWarehouseTransferInitialDataUseCase,
) : ViewModel() {

    private val _loadingState: MutableStateFlow<LoadingState>
    private val _stockPickingEvent: MutableSharedFlow<StockPickingEvent>

    private val stockPickingListItems: StateFlow<UiState<StockPickingListItems>>

    val stockPickingData: StateFlow<UiState<StockPickingData>>

    val processedPackOperations: MutableSet<ErpId>
    val splittedPackOperations: MutableSet<ErpId>

    // Returns the number of lines still to pick and the number of lines already done.
    private fun getTodoDoneQty(
        splittedPackOperationIds: Set<ErpId>,
        processedPackOperationIds: Set<ErpId>,
    ): Pair<Int, Int> {
        // With no loaded items every count below falls back to zero, so the result is (0,
        // processed ids not split).
        val stockPickingListItems = getOrNull(stockPickingItemsData.value)?.stockPickingListItems
        val todoPackageIds = mutableSetOf<ErpId>()
        val donePackageIds = mutableSetOf<ErpId>()

        var donePackages: Int = 0

        // A line with both a pack operation and a package level is counted only as a pack
        // operation, because that branch is checked first.
        stockPickingListItems?.completeOperations?.forEach {
            when {
                it.packOperation != null -> {
                    todoPackageIds.add(it.packOperation.id)
                }
                it.packageLevel != null -> {
                    // A completed package counts once here, and its inner operations are removed
                    // from doneIds below so they are not counted again.
                    donePackages++
                    it.packageLevel.packOperationsForPackages?.forEach { operation ->
                        operation?.id?.let { id ->
                            donePackageIds.add(id)
                        }
                    }
                }
            }
        }

        // The set operations run left to right. For example, processed {1, 2}, completed {3},
        // split {2} and done-package {3} give {1}, so done = 1 + donePackages.
        val doneIds = processedPackOperationIds + todoPackageIds - splittedPackOperationIds -
            donePackageIds

        return Pair(
            stockPickingListItems?.operationsToPick?.count { listItem ->
                when {
                    listItem.packOperation != null -> {
                        // A pack operation still needs picking only if it is not already done and
                        // has a positive quantity. Zero-quantity lines never count.
                        !doneIds.contains(listItem.packOperation.id) &&
                            listItem.packOperation.productQTY > 0
                    }
                    listItem.packageLevel != null -> {
                        !listItem.packageLevel.isDone
                    }
                    else -> {
                        // Lines with neither a pack operation nor a package level never count as
                        // work to do.
                        false
                    }
                }
            } ?: 0,
            doneIds.size + donePackages,
        )
    }

    val warehouseValue: Warehouse?
        get() = getOrNull(warehouse.value)

    val operationsToPickValue: List<StockMoveAdapter.ListItem>
        get() = getOrNull(stockPickingItemsData.value)?.stockPickingListItems?.operationsToPick.orEmpty()

    val completeOperationsValue: List<StockMoveAdapter.ListItem>
        get() = getOrNull(stockPickingItemsData.value)?.stockPickingListItems?.completeOperations.orEmpty()

    private fun loadWarehouseTransferInitialData(startTransfer: Boolean = false) {
        viewModelScope.launch {
            getWarehouseTransferInitialDataUseCase.invoke(
                stockPickingType,
                pickingValue,
            ).collect(loadWarehouseTransferInitialDataCollector(startTransfer = startTransfer))
        }
    }

    fun updateProcessedPackOperations(isLastLine: Boolean = false) {
        // This does nothing when nothing was processed. Both sets are reset together once the
        // reload is requested, so split ids never carry into the next batch.
        if (!processedPackOperations.isEmpty()) {
            reloadPackOperations(processedPackOperations, isLastLine)
            processedPackOperations.clear()
            splittedPackOperations.clear()
        }
    }

    fun reloadPickingWithOperations(onReload: (() -> Unit)? = null) {
        // This is read on the calling thread before the coroutine starts. On v19 and later a
        // missing settings object means entire packages are hidden.
        val isShowEntirePackages =
            if (ErpService.getInstance().isV19andHigher()) {
                settings?.isVentorEntirePackage ?: false
            } else {
                stockPickingType.isShowEntirePackages
            }

        _loadingState.update { LoadingState.Loading() }
        viewModelScope.launch(Dispatchers.IO) {
            val result = stockPickingDetailsRepository.loadPicking(pickingValue.id)
            when (result) {
                is Try.Success -> {
                    _loadingState.update { LoadingState.NotLoading }
                    // The picking is replaced before the items use case runs, so the items are
                    // built from the reloaded picking.
                    updatePicking { result.value }
                    getStockPickingItemsDataUseCase
                        .invoke(
                            isShowEntirePackages,
                            pickingValue,
                        ).collect(
                            reloadPickingWithOperationsCollector(
                                onReload = onReload,
                            ),
                        )
                }
                is Try.Error -> {
                    _stockPickingEvent.emit(StockPickingEvent.Finish)
                }
            }
        }
    }

    fun loadPickingWithCheckAvailability() {
        // This takes a single snapshot, so the recompute call uses the same picking that the
        // checks below tested.
        val picking = pickingValue
        if (!picking.isShowCheckAvailibility) {
            if (picking.packOperationExist() && !ErpService.getInstance().isV10()) {
                reloadPickingWithOperations()
                return
            }
            // Without the availability check, pack operations are only recomputed for assigned,
            // confirmed or partially available pickings. Every other state goes straight to a
            // reload.
            if (!picking.state.equals(StockPickingState.ASSIGNED) && !picking.state.equals(StockPickingState.CONFIRMED) && !picking.state.equals(StockPickingState.PARTIALLY_AVAILABLE)) {
                reloadPickingWithOperations()
                return
            }
        }

        _loadingState.update { LoadingState.Loading() }
        viewModelScope.launch(Dispatchers.IO) {
            warehouseServiceAsync.recomputePackOperations(
                picking.id,
                false,
            )
            // The reload runs after the recompute call returns, whatever that call produced.
            reloadPickingWithOperations()
        }
    }

}
