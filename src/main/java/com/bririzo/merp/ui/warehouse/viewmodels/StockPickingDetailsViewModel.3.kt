package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.FirebasePerformance
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class StockPickingDetailsViewModel(
    val stockPickingType: StockPickingType,
    internal val stockPickingDetailsRepository: StockPickingDetailsRepository
) : ViewModel() {
    val stockPickingListItems: StateFlow<UiState<StockPickingListItems>>

    internal val _loadingState: MutableStateFlow<LoadingState> = MutableStateFlow(LoadingState.Idle)

    /**
     * One buffered slot lets emit return without waiting for a slow subscriber.
     */
    internal val _stockPickingEvent = MutableSharedFlow<StockPickingEvent>(extraBufferCapacity = 1)

    /**
     * With no buffer, emit suspends until every current subscriber has taken the action.
     */
    internal val _warehouseTransferScreenAction = MutableSharedFlow<WarehouseTransferScreenAction>()

    private val _validatePending = AtomicBoolean(false)

    internal val _stockPickingItemsData =
        MutableStateFlow<UiState<StockPickingItemsData>>(UiState.loading)

    init {
        // Mapping runs only while collected; until then the value stays loading.
        stockPickingListItems = _stockPickingItemsData.map {
            when (it) {
                is UiState.Loading -> UiState.loading
                is UiState.Success -> UiState.Success(it.data.stockPickingListItems)
                else -> UiState.error
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), UiState.loading)
    }

    private fun reloadPackOperations(packOperationIds: Set<ErpId>, isLastLine: Boolean) {
        val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.reloadPackOperations")
        val stockPicking = pickingValue
        // Without a successful current state there are no lines to match ids against, so nothing
        // is reloaded and the state is left as it is.
        val stockPickingItemsData = getOrNull(_stockPickingItemsData.value) ?: return
        // The state shows loading for the whole reload; the coroutine below always replaces it
        // with success or error.
        _stockPickingItemsData.update { UiState.loading }
        // A line contributes its own pack operation when its id is requested; otherwise it
        // contributes the requested operations of a package level that has no id.
        val operationsToPick = stockPickingItemsData.stockPickingListItems.operationsToPick.map { itemUI ->
            itemUI.packOperation.takeIf { it?.id in packOperationIds }?.let(::listOf)
                ?: itemUI.packageLevel?.takeIf { it.id == null }?.packOperationsForPackages?.filter { it?.id in packOperationIds }
                ?: emptyList()
        }.flatten()
        // Completed lines contribute only through package levels without an id.
        val completeOperations = stockPickingItemsData.stockPickingListItems.completeOperations.map { itemUI ->
            itemUI.packageLevel?.takeIf { it.id == null }?.packOperationsForPackages?.filter { it?.id in packOperationIds }
                ?: emptyList()
        }.flatten()
        // Ids of the matched operations together with their nested Odoo 11 operations, without duplicates
        val pickOperationIds = (operationsToPick + completeOperations).map { op ->
            op.packOperationsOdoo11?.mapNotNull { it?.id }.orEmpty() + op.id
        }.flatten().toSet().toList()
        // Package levels that have an id go to the repository whole, once per id.
        val packageLevels = (stockPickingItemsData.stockPickingListItems.operationsToPick +
                stockPickingItemsData.stockPickingListItems.completeOperations).mapNotNull {
            it.packageLevel?.takeIf { packageLevel -> packageLevel.id != null }
        }.distinctBy { it.id }
        // On v19 and higher the flag comes from settings and is false when settings are null.
        val isShowEntirePackages = if (ErpService.getInstance().isV19andHigher()) {
            settings?.isVentorEntirePackage ?: false
        } else {
            stockPickingType.isShowEntirePackages
        }
        viewModelScope.launch(Dispatchers.IO) {
            val result = stockPickingDetailsRepository.reloadPackOperations(
                pickOperationIds, stockPickingItemsData.stockMoves,
                stockPicking.id, stockPicking.isNewRoutingModuleInstalled,
                isShowEntirePackages, stockPickingItemsData.packOperations.map {
                    PackOperation(
                        it
                    )
                }, packageLevels
            )
            _stockPickingItemsData.update {
                when (result) {
                    is Try.Success -> UiState.Success(result.value)
                    is Try.Error -> UiState.error
                }
            }
            if (stockPicking.isCheckTodo) {
                // Not awaited, so the validate event below may be emitted before this check
                // finishes.
                viewModelScope.launch(Dispatchers.IO) { checkTodoMoves(stockPicking) }
            }
            // Ask to validate once nothing is left to pick, or after the last line
            if (getOrNull(_stockPickingItemsData.value)
                    ?.stockPickingListItems
                    ?.operationsToPick
                    .isNullOrEmpty() ||
                isLastLine
            ) {
                _stockPickingEvent.emit(StockPickingEvent.CheckAndValidatePicking)
            }
            trace.stop()
        }
    }

    fun completeTransfer() {
        viewModelScope.launch {
            collectUiState(assignUserIfNeeded(), _loadingState, CompleteTransferCollector(this@StockPickingDetailsViewModel))
        }
    }

    fun checkAndValidatePicking(context: Context) {
        _validatePending.set(false)
        val stockPicking = pickingValue
        if (stockPickingType.pickingTypeCode == StockPickingCode.OUTGOING &&
            settings?.isCheckShippingInformation == true
        ) {
            // Both emits run in one coroutine, so the screen action always goes out before the
            // dialog event.
            viewModelScope.launch {
                _warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ReturnToStockPickingDetails(
                        stockPickingType = stockPickingType,
                        stockPicking = stockPicking
                    )
                )

                _stockPickingEvent.emit(
                    StockPickingEvent.ShowShippingInformationDialog(
                        stockPicking.carrier,
                        stockPicking.trackingRef
                    )
                )
            }
        } else {
            validateTransfer(context)
        }
    }
}
