package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.FirebasePerformance
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.domain.FindPackOperationDetailItemUseCase
import com.bririzo.merp.ui.warehouse.domain.SearchPackagingUseCase
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StockPickingDetailsViewModel(
    private val warehouseServiceAsync: WarehouseServiceAsync,
    private val findPackOperationDetailItemUseCase: FindPackOperationDetailItemUseCase,
    private val searchPackagingUseCase: SearchPackagingUseCase,
) : ViewModel() {

    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    private val _stockPickingEvent = MutableSharedFlow<StockPickingEvent>()
    private val _stockPickingItemsData = MutableStateFlow<UiState<StockPickingItemsData>>(UiState.Loading)

    fun openItemByCode(code: String) {
        // Scans do nothing until the picking items have loaded successfully.
        val stockPickingItemsData = getOrNull(_stockPickingItemsData.value) ?: return
        // Only items with a pack operation id or a package level can be opened by scan. If there
        // are none, the code is ignored and no trace is started.
        stockPickingItemsData.stockPickingListItems.operationsToPick.filter { it.packOperation?.id != null || it.packageLevel != null }.takeIf { it.isNotEmpty() }?.let { listItems ->
            val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.openItemByCode")

            // First try to find by checking local data
            val potentialItem = listItems.mapNotNull { it.packOperation }.let { packageOperations ->
                packageOperations.find { packOp ->
                    packOp.owner?.value == code ||
                    packOp.sourcePackage?.value == code ||
                    packOp.destinationPackage?.value == code ||
                    packOp.productPackaging?.value == code ||
                    packOp.product?.value == code ||
                    (packOp.packOperationsOdoo11?.filterNotNull()?.any {
                        it.lotName == code || it.lot?.value == code
                    } == true) ||
                    packOp.lotName == code ||
                    packOp.lot?.value == code
                }
            }
            if (potentialItem != null) {
                // If found locally, simply open the found item
                viewModelScope.launch {
                    // The event is emitted from a coroutine, so it can arrive after openItem has
                    // run. With no collector at that moment, this SharedFlow has no replay and the
                    // event is dropped.
                    _stockPickingEvent.emit(StockPickingEvent.ExpectedBarcodeScan())
                }
                openItem(potentialItem)
                trace.incrementMetric("found_locally", 1L)
                trace.stop()
                return
            }

            val packageLevel = listItems.firstNotNullOfOrNull { item ->
                item.packageLevel?.takeIf { it.getPackage()?.value == code }
            }
            if (packageLevel != null) {
                viewModelScope.launch {
                    _stockPickingEvent.emit(StockPickingEvent.ExpectedBarcodeScan())
                }
                openItem(packageLevel)
                trace.incrementMetric("found_locally", 1L)
                trace.stop()
                return
            }

            // If it was not found locally, search on the server
            viewModelScope.launch {
                // A server result opens an item only if its pack operation id is already in
                // listItems; other results are skipped. The trace stops once the flow completes.
                findPackOperationDetailItemUseCase(code).collect { state ->
                    val detailItem = getOrNull(state) ?: return@collect
                    listItems.find { it.packOperation?.id == detailItem.packOperation.id }?.let { openItem(it) }
                }
                trace.stop()
            }
        }
    }

    /**
     * Searches the packaging by the trimmed code and hands the result to the given activity
     */
    fun searchPackageType(activity: AppCompatActivity, code: String) {
        // A blank or whitespace-only code is ignored.
        val searchCode = code.trim().takeIf { it.isNotEmpty() } ?: return
        viewModelScope.launch {
            searchPackagingUseCase(searchCode).collectUiState(_loadingState) { result ->
                result.launchAction(activity)
            }
        }
    }

    fun checkAvailability() {
        // The local copy makes the state check and the request use the same picking.
        val pickingValue = this.pickingValue
        // Other states leave availability untouched and never show loading.
        if (pickingValue.state == StockPickingState.ASSIGNED ||
            pickingValue.state == StockPickingState.CONFIRMED ||
            pickingValue.state == StockPickingState.PARTIALLY_AVAILABLE
        ) {
            _loadingState.update { LoadingState.Loading() }
            viewModelScope.launch(Dispatchers.IO) {
                when (warehouseServiceAsync.recomputePackOperations(pickingValue.id)) {
                    is Try.Success -> {
                        _loadingState.value = LoadingState.NotLoading
                        reloadPickingWithOperations()
                    }
                    is Try.Error -> {
                        // On error, loading is cleared without reloading the picking.
                        _loadingState.value = LoadingState.NotLoading
                    }
                }
            }
        }
    }

    fun confirmTransfer() {
        _loadingState.update { LoadingState.Loading() }
        viewModelScope.launch(Dispatchers.IO) {
            warehouseServiceAsync.confirmTransfer(
                "stock.picking",
                pickingValue.id
            )
            // Loading is cleared and the picking reloaded whatever confirmTransfer returned.
            _loadingState.update { LoadingState.NotLoading }
            reloadPickingWithOperations()
        }
    }
}
