package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.FirebasePerformance
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.domain.ValidateStockPickingUseCase
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.teammode.ui.blockedMessage
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeValidateGate
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StartTransferEvent
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

// This file is an excerpt of StockPickingDetailsViewModel: one section of the class.
// It covers auto-validation and reloading of a picking, starting the transfer of a picking
// and building the event that starts a transfer screen.
// Members used here but declared in other sections of the class:
//   val settings: WHTransferSettings?
//   val pickingValue: StockPicking
//   val transferFragmentPickingNoteWasClosed: Boolean
//   val productInfoLayoutWasClosed: Boolean
//   val todoQty: Int
//   val doneQty: Int
//   fun reloadPickingWithOperations(function: (() -> Unit)? = null)
//   fun checkAndValidatePicking(context: Context)
//   fun isLastLine(): Boolean
class StockPickingDetailsViewModel(
    val stockPickingType: StockPickingType,
    private val validateStockPickingUseCase: ValidateStockPickingUseCase,
) : ViewModel() {

    internal val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    internal val _warehouseTransferScreenAction = MutableSharedFlow<WarehouseTransferScreenAction>()
    internal val _warehouse = MutableStateFlow<UiState<Warehouse>>(UiState.Loading())
    private val _validatePending = AtomicBoolean(false)
    /**
     * Emits only once package levels and pack operations are both Success; until then the flow
     * stays Loading. The warehouse is read once, when this collector starts, not on each emission.
     */
    internal val _stockPickingItemsData = MutableStateFlow<UiState<StockPickingItemsData>>(UiState.Loading()).apply {
        viewModelScope.launch {
            val wh = warehouse.value
            combine(_packageLevels, _packOperationsOdoo10AndBellow) { packageLevels, packOperationsOdoo10AndBellow ->
                packageLevels is UiState.Success && packOperationsOdoo10AndBellow is UiState.Success
            }.filter { it }
                .map {
                    // Both flows were Success when the filter passed, so the current values are
                    // read back here rather than the combined booleans.
                    val packageLevels = _packageLevels.value.getOrNull()
                    val packOperationsOdoo10AndBellow =
                        _packOperationsOdoo10AndBellow.value.getOrNull()

                    StockPickingItemsData(
                        data = packageLevels,
                        data1 = packOperationsOdoo10AndBellow,
                        data2 = wh!!
                    )
                }
                .collect { value = it }
        }
    }
    /**
     * The upstream is collected only while this flow has subscribers, and it starts as Loading.
     */
    val stockPickingListItems = _stockPickingItemsData.map { it.mapSuccess { data -> data.stockPickingListItems } }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), UiState.Loading())
    private val processedPackOperations = mutableSetOf<ErpId>()

    /**
     * When auto-validate is on, v11 and higher only marks validation as pending, and older servers
     * validate at once; when it is off, the picking is reloaded. In every case the screen is told
     * to return to the picking details.
     */
    private fun autoValidateOrReloadPicking(context: Context) {
        if (ErpPreference.getAutoValidate(context)) {
            Events.eventPickingDetails("auto_validate")
            if (ErpService.getInstance().isV11AndHigher()) {
                // Atomic so a reader on another thread sees the pending flag.
                _validatePending.set(true)
            } else {
                checkAndValidatePicking(context)
            }
        } else {
            reloadPickingWithOperations()
        }
        // Captured before launching so the emitted action carries the picking as it was at call
        // time.
        val picking = pickingValue
        viewModelScope.launch {
            _warehouseTransferScreenAction.emit(
                WarehouseTransferScreenAction.ReturnToStockPickingDetails(
                    stockPickingType,
                    picking,
                    2,
                    Intent().putExtra("PackOperationDetailsFragment.ARG_CHANGED_PICKING_ID", picking.id as Serializable)
                )
            )
        }
    }

    /**
     * The trace is stopped on every exit, including the Team Mode early return.
     */
    fun validateTransfer(context: Context) {
        val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.validateTransfer")
        val picking = pickingValue

        val stockPickingItemsData = _stockPickingItemsData.value.getOrNull()

        // Team Mode gate: emits the blocked message and bails before any IO.
        val gate = teamModeValidateGate(picking)
        if (!gate.allowed) {
            trace.stop()
            viewModelScope.launch {
                // Loading is cleared first, so the last state left is the blocked message.
                _loadingState.emit(LoadingState.NotLoading)
                _loadingState.emit(gate.blockedMessage())
            }
            return
        }

        // With no item data the list is empty and validation still runs with no operations.
        val listItems = stockPickingItemsData?.stockPickingListItems?.operationsToPick ?: emptyList()

        // Grouped v11 lines expand to their inner ids, and other lines use their own id;
        // duplicates are dropped. Example: line A groups [5, 6] and line B has id 6, giving [5,
        // 6].
        val operationsToPick = listItems
            .asSequence()
            .mapNotNull { it.packOperation }
            .flatMap {
                // Null entries and null ids are skipped; if none remain, the line falls back to
                // its own id.
                val ids = it.packOperationsOdoo11?.filterNotNull()?.mapNotNull { operation -> operation.id }?.takeIf { it.isNotEmpty() }
                if (ids != null) {
                    return@flatMap ids
                }
                return@flatMap listOf(it.id)
            }
            .distinct()
            .toList()

        // Only Success clears loading and reports the reload; other states are ignored. The trace
        // stops after the flow completes.
        viewModelScope.launch(Dispatchers.IO) {
            validateStockPickingUseCase(
                context = context,
                stockPicking = picking,
                packOperations = operationsToPick,
                wh = settings
            ).collect { state ->
                if (state is UiState.Success) {
                    _loadingState.emit(LoadingState.NotLoading)
                    _pickingReloaded.emit(UiState.Success(picking))
                }
            }
            trace.stop()
        }

    }

    /**
     * Builds the event for the first operation to pick. Returns null if the picking is canceled or
     * done, items are not loaded, nothing is left to pick, or that operation's pack operation has
     * no id.
     */
    private fun getStartTransferEvent(): StartTransferEvent? {
        val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.getStartTransferEvent")
        val warehouse = _warehouse.value.getOrNull()

        val picking = pickingValue.takeIf { !it.isCanceled && !it.isDone }
        if (null == picking) {
            trace.stop()
            return null
        }

        val stockPickingData = _stockPickingItemsData.value.getOrNull()
        val packageOperationsOdoo10AndBellow = stockPickingData?.stockPickingListItems
        if (packageOperationsOdoo10AndBellow == null) {
            trace.stop()
            return null
        }

        val item = packageOperationsOdoo10AndBellow.operationsToPick.firstOrNull()

        if (item == null) {
            trace.stop()
            return null
        }

        val packOperation = item.packOperation
        val packageLevel = item.packageLevel

        // Validate that pack operation has a valid ID (not null)
        if (packOperation != null && packOperation.id == null) {
            trace.stop()
            return null
        }

        val shouldSuggestProductLabels = settings?.isSuggestNextProduct ?: false

        val pickingNoteClosed = transferFragmentPickingNoteWasClosed
        val productInfoClosed = productInfoLayoutWasClosed

        // Branch order matters. Without next-product suggestion and with a known warehouse, a
        // picking transfer is used on any server version. Only after that are the v11 grouped
        // operation, the v11 package level and the pre-v11 operation tried, in that order.
        val event =
            if (!shouldSuggestProductLabels && warehouse != null) {
                // Empty complete operations become null, so the picking transfer falls back to the
                // processed pack operation ids.
                val filteredCompleteOperations =
                    packageOperationsOdoo10AndBellow.completeOperations.takeIf { it.isNotEmpty() }
                StartTransferEvent.PickingTransfer(
                    warehouse = warehouse,
                    stockPickingType = stockPickingType,
                    picking = picking,
                    isPickingNoteClosed = pickingNoteClosed,
                    isProductInfoClosed = productInfoClosed,
                    isLastLine = isLastLine(),
                    elementsTotal = todoQty,
                    elementsComplete = doneQty,
                    filteredCompleteOperations = filteredCompleteOperations?.mapNotNull { it.packOperation?.id?.toLong() }
                        ?: processedPackOperations.map { it.toLong() }
                )
            } else if (ErpService.getInstance().isV11AndHigher() &&
                packOperation != null &&
                packOperation.packOperationIdsOdoo11?.isNotEmpty() == true &&
                warehouse != null
            ) {
                val filteredCompleteOperations =
                    packageOperationsOdoo10AndBellow.completeOperations.takeIf { it.isNotEmpty() }
                StartTransferEvent.PackOperationTransfer(
                    warehouse = warehouse,
                    selectedPicking = picking,
                    stockPickingType = stockPickingType,
                    selectedPackOperation = packOperation,
                    filteredCompleteOperations = filteredCompleteOperations?.mapNotNull { it.packOperation?.id?.toLong() },
                    isPickingNoteClosed = pickingNoteClosed,
                    isProductInfoClosed = productInfoClosed,
                    isLastLine = isLastLine(),
                    elementsTotal = todoQty,
                    elementsComplete = doneQty,
                )
            } else if (ErpService.getInstance().isV11AndHigher() && packageLevel != null && warehouse != null) {
                StartTransferEvent.PackageLevelTransfer(
                    warehouse = warehouse,
                    selectedPicking = picking,
                    stockPickingType = stockPickingType,
                    selectedPackageLevel = packageLevel,
                    isPickingNoteClosed = pickingNoteClosed,
                    isProductInfoClosed = productInfoClosed,
                    isLastLine = isLastLine(),
                    elementsTotal = todoQty,
                    elementsComplete = doneQty,
                )
            } else if (packOperation != null && ErpService.getInstance().isV11AndHigher().not()) {
                // The id is non-null here because a null id already returned above.
                StartTransferEvent.PackOperationTransferOdoo10AndBelow(
                    stockPickingType = stockPickingType,
                    picking = picking,
                    selectedPackOperationId = packOperation.id,
                    isPickingNoteClosed = pickingNoteClosed,
                    isProductInfoClosed = productInfoClosed,
                    isLastLine = isLastLine(),
                    elementsTotal = todoQty,
                    elementsComplete = doneQty,
                )
            } else {
                // This happens on v11 and higher when the warehouse is unknown or neither branch
                // matched.
                null
            }

        trace.stop()
        return event
    }
}
