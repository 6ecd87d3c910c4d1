package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.FirebasePerformance
import com.bririzo.merp.BuildConfig
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.domain.UndoneQtyUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeQuantityOutcome
import com.bririzo.merp.ui.warehouse.teammode.ui.applyTeamModeQuantity
import com.bririzo.merp.ui.warehouse.teammode.ui.messageRes
import com.bririzo.merp.ui.warehouse.teammode.ui.ownsTeamModeLine
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeQuantityEditSession
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.StockPickingEvent.ShowResetQtyDialog
import com.bririzo.merp.util.StockPickingEvent.ShowUndoneProductDialog
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getOrNull
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class StockPickingDetailsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: StockPickingRepository,
) : ViewModel() {

    /**
     * In debug builds a missing argument falls back to an internal-transfer stub. In other builds
     * it stays null, and the requireNotNull below throws while the view model is being
     * constructed.
     */
    private val argumentStockPickingType: StockPickingType? =
        savedStateHandle[StockPickingsFragment.KEY_ARGUMENTS] ?: if (BuildConfig.DEBUG)
            StockPickingTypeStub.getStockPickingType(StockPickingCode.INTERNAL) else null
    private val stockPickingType = requireNotNull(argumentStockPickingType)
    private val undoneQtyUseCase = UndoneQtyUseCase(repository)

    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)

    private val _stockPickingEvent = MutableSharedFlow<StockPickingEvent>()

    /**
     * A type that carries a picking value starts as an empty Success instead of Init.
     */
    private val _stockPickingItemsData = MutableStateFlow<UiState<StockPickingItemsData>>(
        stockPickingType.pickingValue?.let { UiState.Success(StockPickingItemsData.createEmpty(it)) }
            ?: UiState.Init
    )

    private fun applyTeamModeQty(
        packOperation: PackOperation,
        sessionId: Long,
        qty: Int,
    ) {
        // A pack operation without an id returns before the loading state is touched.
        val packOperationId = packOperation.id?.longValue() ?: return
        viewModelScope.launch {
            _loadingState.value = LoadingState.Loading()
            val outcome = applyTeamModeQuantity(
                sessionId = sessionId,
                packOperationId = packOperationId,
                requestedQty = qty.toDouble(),
            )
            // Loading is cleared before the outcome is handled, so it ends on every outcome.
            _loadingState.value = LoadingState.NotLoading
            outcome.messageRes()?.let(::showMessage)
            // AuthExpired logs the user out and Retryable keeps the current data. Every other
            // outcome reloads the picking so the lines show the server's quantities.
            when (outcome) {
                TeamModeQuantityOutcome.AuthExpired ->
                    _stockPickingEvent.emit(StockPickingEvent.LogoutOnExpiredSession)
                TeamModeQuantityOutcome.Retryable -> Unit
                else -> reloadPickingWithOperations()
            }
        }
    }

    fun resetQtyLine(packOperation: PackOperation) {
        val sessionId = teamModeQuantityEditSession(getPickingValue())
        // A team mode session skips assignUserIfNeeded and applies quantities through the session
        // instead.
        if (sessionId != null) {
            resetQtyLineInTeamMode(packOperation, sessionId)
            return
        }
        viewModelScope.launch {
            assignUserIfNeeded().collectUiState(_loadingState) { picking ->
                Events.eventPickingDetails("resetQtyLine")
                analyticSession = "resetQtyLine"
                when {
                    // A drop package on a DONE picking gets no dialog.
                    picking.pickingState == StockPickingState.DONE && packOperation.isDropPackage -> {
                        // no interaction with done operation
                    }
                    // A line with both lot and lotName can only be reset to zero. Incoming types
                    // use the serial wording.
                    packOperation.lot != null && packOperation.lotName != null -> {
                        val resStringId = if (stockPickingType.pickingTypeCode == StockPickingCode.INCOMING) {
                            R.string.reset_qty_line_serial
                        } else {
                            R.string.reset_qty_line
                        }
                        _stockPickingEvent.emit(ShowUndoneProductDialog(resStringId) {
                            resetQty(packOperation, 0)
                        })
                    }
                    else -> {
                        // When productQTY is 0, the dialog shows doneQTY instead. Both are
                        // truncated by toInt, so 2.5 shows as 2.
                        val currentQty =
                            if (packOperation.productQTY == 0f) packOperation.doneQTY.toInt()
                            else packOperation.productQTY.toInt()
                        val doneQTY = packOperation.doneQTY.toInt()
                        _stockPickingEvent.emit(
                            ShowResetQtyDialog(
                                productName = packOperation.product.value,
                                qty = currentQty,
                                doneQTY = doneQTY,
                                onSelect = { qty ->
                                    resetQty(packOperation, qty)
                                }
                            )
                        )
                    }
                }
            }
        }
    }

    private fun resetQtyLineInTeamMode(packOperation: PackOperation, sessionId: Long) {
        // Only lines this user owns in team mode may be reset. Other lines get a message and no
        // dialog.
        if (!packOperation.ownsTeamModeLine()) {
            showMessage(R.string.team_mode_quantity_not_own_line)
            return
        }
        val event = when {
            packOperation.lot != null && packOperation.lotName != null -> {
                val resStringId = if (stockPickingType.pickingTypeCode == StockPickingCode.INCOMING) {
                    R.string.reset_qty_line_serial
                } else {
                    R.string.reset_qty_line
                }
                ShowUndoneProductDialog(resStringId) {
                    applyTeamModeQty(
                        packOperation = packOperation,
                        sessionId = sessionId,
                        qty = 0,
                    )
                }
            }
            else -> {
                ShowResetQtyDialog(
                    productName = packOperation.product.value,
                    qty = if (packOperation.productQTY == 0f) packOperation.doneQTY.toInt()
                    else packOperation.productQTY.toInt(),
                    doneQTY = packOperation.doneQTY.toInt(),
                    onSelect = { qty ->
                        applyTeamModeQty(
                            packOperation = packOperation,
                            sessionId = sessionId,
                            qty = qty,
                        )
                    }
                )
            }
        }
        // The event is built synchronously, but emit suspends, so it runs in the view model scope.
        viewModelScope.launch {
            _stockPickingEvent.emit(event)
        }
    }

    private fun resetQty(
        packOperation: PackOperation,
        qty: Int,
    ) {
        // On V17 and higher, a request equal to the line's productUomQTY returns before any
        // analytics event or trace. For example, productUomQTY 5.0 with qty 5 does nothing.
        if (ErpService.getInstance().isV17AndHigher() && packOperation.productUomQTY.toDouble() == qty.toDouble()) return

        Events.eventPickingDetails("resetQty")
        val trace = FirebasePerformance.startTrace("StockPickingDetailsViewModel.resetQty")

        // The state is read once here. Later updates do not change the operations passed to the
        // use case.
        val stockPickingItems = _stockPickingItemsData.value.getOrNull()

        val items = (stockPickingItems?.stockPickingListItems?.operationsToPick.orEmpty() +
            stockPickingItems?.stockPickingListItems?.completeOperations.orEmpty())
        val packageLevels = items.mapNotNull { it.packageLevel }
        val productItems = stockPickingItems?.packOperations?.map { PackOperation(it) }
            ?: emptyList<PackOperation>()
        // Package levels from both the pick and complete lists add their inner pack operations to
        // the plain ones.
        val triedPacksOperations = productItems + packageLevels.flatMap { it.packOperationsForPackages.orEmpty() }

        // Pack operations of packages may repeat the plain ones; keep each id once
        val packOperations = (triedPacksOperations).distinctBy { it.id }

        val stockMoves = stockPickingItems?.stockMoves ?: emptyList<StockMove>()

        val stockPicking = getPickingValue()

        viewModelScope.launch {
            undoneQtyUseCase(
                packOperation,
                qty,
                getStockPickingType(),
                stockPicking,
                packOperations,
                stockMoves
            ).collect { state ->
                if (state is UiState.Success) reloadPickingWithOperations()
            }
            // The trace stops only after the use case flow completes.
            trace.stop()
        }
    }

    fun returnToPickingList() {
        viewModelScope.launch {
            _stockPickingEvent.emit(StockPickingEvent.LeaveForPickingList)
        }
    }

    private fun openItem(listItem: StockMoveAdapter.ListItem) {
        // A pack operation takes precedence over a package level. When neither is set, nothing
        // opens.
        listItem.packOperation?.let(::openItem)
            ?: listItem.packageLevel?.let(::openItem)

    }

}
