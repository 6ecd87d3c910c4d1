package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.FirebasePerformance
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter.ListItem
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingItemsDataUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.util.StartTransferEvent
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull
import com.bririzo.merp.util.map
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class StockPickingDetailsViewModel(
    private val stockPickingType: StockPickingType,
    private val getStockPickingItemsDataUseCase: GetStockPickingItemsDataUseCase,
) : ViewModel() {

    /**
     * One buffered slot keeps emit from suspending on a slow collector. Events emitted with no
     * collector are dropped.
     */
    private val _startTransferEvent = MutableSharedFlow<StartTransferEvent>(extraBufferCapacity = 1)

    private val _warehouseTransferScreenAction =
        MutableSharedFlow<WarehouseTransferScreenAction>(extraBufferCapacity = 1)

    private val processedPackOperations: MutableSet<ErpId> = mutableSetOf()
    private val splittedPackOperations: MutableSet<ErpId> = mutableSetOf()

    private val _stockPickingItemsData = MutableStateFlow<UiState<StockPickingItemsData>>(UiState.Loading)

    /**
     * Lazily starts mapping at the first subscriber and never stops. Until then the value is
     * Loading.
     */
    val stockPickingListItems: StateFlow<UiState<StockPickingListItems>> = _stockPickingItemsData.map { stockPickingItemsData ->
        stockPickingItemsData.map { it.stockPickingListItems }
    }.stateIn(viewModelScope, SharingStarted.Lazily, UiState.Loading)

    private val _lineWasApplied = AtomicBoolean()

    fun continueTransferProcessing(context: Context, intent: Intent) {
        val traceContinueTransferProcessing = FirebasePerformance.startTrace("StockPickingDetailsViewModel.continueTransferProcessing")

        val result = TransferProcessingResult.fromIntent(intent)

        var stockPickingItemsData: StockPickingItemsData? = _stockPickingItemsData.value.getOrNull()

        if (result.isPackageLevel && result.destLocationId != null) {
            // Move the processed package level from the lines to pick into the complete lines
            stockPickingItemsData = _stockPickingItemsData.updateAndGet { data ->
                data.map { currentStockPickingItemsData ->
                    val packageLevelBarcode = result.packageLevelId
                    val processedPackOperationIds = result.packageLevelPackOperationIds
                    val stockPickingListItems = currentStockPickingItemsData.stockPickingListItems

                    // A package level id takes precedence, and the pack operation ids are
                    // consulted only when it is absent.
                    val selectedOperation = if (packageLevelBarcode != null) {
                        stockPickingListItems.operationsToPick.find { it.packageLevel?.id == packageLevelBarcode }
                    } else {
                        if (!processedPackOperationIds.isNullOrEmpty()) {
                            val packageLevelPackOperationIds = processedPackOperationIds.toHashSet()
                            stockPickingListItems.operationsToPick.find {
                                val packOperationIds = it.packageLevel
                                    ?.packOperationsForPackages
                                    ?.mapNotNull { operation -> operation.id }
                                    ?.toHashSet()

                                if (!packOperationIds.isNullOrEmpty()) {
                                    // Mutual containsAll means set equality: result ids {4, 7}
                                    // match a package whose pack operations have ids {7, 4}, but
                                    // not {4, 7, 9}. Null ids are dropped before comparing.
                                    packOperationIds.containsAll(packageLevelPackOperationIds) && packageLevelPackOperationIds.containsAll(packOperationIds)
                                } else {
                                    false
                                }
                            }
                        } else {
                            null
                        }
                    }

                    if (selectedOperation != null) {
                        val operationsToPick = stockPickingListItems.operationsToPick - selectedOperation

                        // packageLevel is never null here, because both lookups only match
                        // operations that have one.
                        val processedOperation = selectedOperation.packageLevel?.apply {
                            put("is_done", true)
                            put("location_dest_id", result.destLocationId)
                            packOperationsForPackages?.forEach {
                                // The done quantity is set to the full product UOM quantity.
                                // "picked" is set only when the result carried pack operation ids.
                                it?.put(PackOperation.getFieldDoneQty(), it.productUomQTY)
                                if (!processedPackOperationIds.isNullOrEmpty()) {
                                    it?.put("picked", true)
                                }
                            }
                        }

                        // The processed package goes first, ahead of earlier complete lines. With
                        // 3 complete lines the new list holds 4, with the new one at index 0.
                        val completeOperations: List<ListItem> = stockPickingListItems.completeOperations.let { prevCompleteOperations ->
                            ArrayList<ListItem>(prevCompleteOperations.size + 1).also { listItems ->
                                listItems.add(ListItem(processedOperation))
                                listItems.addAll(prevCompleteOperations)
                            }
                        }

                        StockPickingListItems(operationsToPick, completeOperations)
                    } else {
                        // If no operation matches, the data stays unchanged.
                        null
                    }?.let { modifiedListItems ->
                        currentStockPickingItemsData.copy(
                            stockPickingListItems = modifiedListItems
                        )
                    } ?: currentStockPickingItemsData
                }
            }.getOrNull()
        }
        // This reads the data after any package update. If nothing is loaded it is null, which
        // counts as nothing left to pick.
        val operationsToPick = stockPickingItemsData?.stockPickingListItems?.operationsToPick

        if (!result.isSkipped) {
            // Once set, the flag is never cleared in this method.
            _lineWasApplied.set(true)
        }
        setTransferFragmentPickingNoteWasClosed(result.transferPickingNoteWasClosed)
        setProductInfoLayoutNoteWasClosed(result.productInfoLayoutWasClosed)

        // On ERP 9 and 10 the picking is validated right away once no lines are left to pick
        if (!operationsToPick.isNullOrEmpty() || !ErpService.getInstance().isV10 && !ErpService.getInstance().isV9) {
            // A split or opened reservation info invalidates the local lines, so they are reloaded
            // from the server before suggesting.
            if (!result.needSplit && !result.reservationInfoOpened) {
                // Try to advice next product in a queue
                if (!result.isSkipped) {
                    // Skipped lines are never recorded as processed. Ids are recorded before
                    // suggestNextProduct runs.
                    result.packOperationId?.let {
                        processedPackOperations.add(it)
                        splittedPackOperations.remove(it)
                    }
                    result.packageLevelPackOperationIds?.let {
                        processedPackOperations += it
                        splittedPackOperations.removeAll(it)
                    }
                    result.collectedSnIds?.let { processedPackOperations.addAll(it) }
                }
                suggestNextProduct(context, result, false).also { suggestion ->
                    when (suggestion) {
                        SuggestNextProductResult.AutoValidateOrReload -> autoValidateOrReloadPicking(context)
                        is SuggestNextProductResult.StartTransfer -> viewModelScope.launch {
                            _startTransferEvent.emit(suggestion.value)
                        }

                        null -> viewModelScope.launch {
                            // Skipped results finish with 5, all others with 2.
                            _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishActivity(if (result.isSkipped) 5 else 2))
                        }
                    }
                }
            } else {
                val stockPicking = getPickingValue()
                val isMoveEntirePackages =
                    if (ErpService.getInstance().isV19andHigher) {
                        getSettings()?.isVentorEntirePackage == true
                    } else {
                        stockPickingType.isShowEntirePackages
                    }
                // collect suspends until the use-case flow completes, so the suggestion uses the
                // last emitted value. A flow that never completes means no suggestion.
                viewModelScope.launch {
                    // Reload the items first, then suggest the next product from the fresh data
                    getStockPickingItemsDataUseCase(
                        isMoveEntirePackages,
                        stockPicking
                    ).collect { stockPickingItemsData2 ->
                        _stockPickingItemsData.value = stockPickingItemsData2
                    }
                    // Unlike the local path, this passes needSplit through.
                    suggestNextProduct(context, result, result.needSplit)
                        .also { suggestion ->
                            when (suggestion) {
                                SuggestNextProductResult.AutoValidateOrReload -> autoValidateOrReloadPicking(context)
                                is SuggestNextProductResult.StartTransfer -> _startTransferEvent.emit(suggestion.value)

                                null -> _warehouseTransferScreenAction.emit(
                                    WarehouseTransferScreenAction.FinishActivity(
                                        if (result.isSkipped) 5 else 2
                                    )
                                )
                            }
                        }
                }
            }
        } else {
            // Reached only on ERP 9 or 10 when no lines are left to pick. The picking is validated
            // or reloaded before the finish action is emitted.
            autoValidateOrReloadPicking(context)
            viewModelScope.launch {
                _warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.FinishActivity(if (result.isSkipped) 5 else 2))
            }
        }

        // This stops only the synchronous part. Launched coroutines may still be running.
        traceContinueTransferProcessing.stop()
    }
}
