package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.domain.AssignStockPickingUserUseCase
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeKeepsResponsibleUser
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getOrNull
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class StockPickingDetailsViewModel(
    private val stockPickingDetailsRepository: StockPickingDetailsRepository,
    private val assignStockPickingUserUseCase: AssignStockPickingUserUseCase,
) : ViewModel() {

    // region Properties and state

    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.Loading())

    /**
     * Atomic flags can be set safely from any thread.
     */
    private val _transferFragmentPickingNoteWasClosed = AtomicBoolean(false)
    private val _productInfoLayoutWasClosed = AtomicBoolean(false)

    private val _pickingNoteWasClosed = MutableStateFlow(false)

    private val finishedOperationIndex = AtomicInteger(0)
    private val _stockPickingItemsData = MutableStateFlow<UiState<StockPickingItemsData>>(UiState.Loading())

    // endregion

    // region Complex actions

    fun updateShippingInfoAndValidate(context: Context, trackingRef: String, carrier: ErpId?) {
        val stockPickingUpdate = ErpRecord().apply {
            put("carrier_tracking_ref", trackingRef)
            put("carrier_id", carrier)
        }
        _loadingState.value = LoadingState.Loading()

        // The update runs on the IO dispatcher, and the transfer is validated only after it
        // succeeds.
        viewModelScope.launch(Dispatchers.IO) {
            val result = stockPickingDetailsRepository.updateStockPickingAndGetUpdated(
                stockPickingUpdate, pickingValue.id
            )

            if (result is Try.Success) {
                _loadingState.value = LoadingState.NotLoading
                validateTransfer(context)
            }

            if (result is Try.Success) {
                _loadingState.value = LoadingState.NotLoading
            }
        }
    }

    fun startTransfer() {
        // Without a start event, nothing is collected and no assignment runs.
        val startTransferEvent = getStartTransferEvent_2() ?: return
        viewModelScope.launch {
            assignUserIfNeeded().collectUiState(
                _loadingState,
                collector = StartTransferCollector(this@StockPickingDetailsViewModel, startTransferEvent)
            )
        }
    }

    fun assignUserIfNeeded(): Flow<UiState<StockPicking>> {
        val pickingValue = pickingValue
        val userErpId = ErpId.erpIdWithData(ErpService.getInstance().session.userId)
        return when {
            // This success carries an empty record, so no assignment is made and nothing is
            // merged.
            teamModeKeepsResponsibleUser(pickingValue) ->
                flowOf(UiState.Success(StockPicking(ErpRecord())))
            ErpService.getInstance().isV13 && pickingValue.responsibleUser != null &&
                    pickingValue.responsibleUser.key != userErpId -> {
                val responsibleUserName = pickingValue.responsibleUser.value
                // Picking belongs to another user: wait for the reassignment to be confirmed
                callbackFlow {
                    assignUserIfNeededCallback(responsibleUserName, userErpId) { trySend(it) }
                    // awaitClose keeps the flow open until the collector cancels, so the callback
                    // can deliver a user id at any later point.
                    awaitClose()
                }.flatMapConcat {
                    // Assigns the user id delivered by the callback. flatMapConcat finishes each
                    // assignment before starting the next.
                    assignStockPickingUserUseCase(pickingValue.id, it)
                }
            }
            // On V13, an unassigned picking goes to the current user without asking first.
            ErpService.getInstance().isV13 && pickingValue.responsibleUser == null ->
                assignStockPickingUserUseCase(pickingValue.id, userErpId)
            else -> flowOf(UiState.Success(StockPicking(ErpRecord())))
        }.onEach { response ->
            response.getOrNull()?.takeIf { it.mModel.isNotEmpty() }?.let { stockPicking ->
                updatePicking {
                    // Only non-empty responses reach this merge, so the empty placeholder records
                    // from the other branches leave the picking unchanged.
                    StockPicking(it).apply {
                        putAll(stockPicking)
                    }
                }
            }
        }
    }

    // endregion

    fun isLastLine(): Boolean {
        // If the data is missing or not loaded yet, this counts as zero operations, so isLastLine
        // returns false.
        val operationsCount = _stockPickingItemsData.value.getOrNull()?.stockPickingListItems?.operationsToPick?.size ?: 0
        return when {
            operationsCount == 1 -> true
            // With more than one operation, this is the last line when finishedOperationIndex is
            // one below the final index. For example, with 5 operations, index 3 returns true.
            operationsCount > 1 && finishedOperationIndex.get() == operationsCount - 2 -> true
            else -> false
        }
    }


    fun closeNote() {
        _pickingNoteWasClosed.value = true
    }

    fun setTransferFragmentPickingNoteWasClosed(wasClosed: Boolean) {
        _transferFragmentPickingNoteWasClosed.set(wasClosed)
    }

    fun setProductInfoLayoutNoteWasClosed(wasClosed: Boolean) {
        _productInfoLayoutWasClosed.set(wasClosed)
    }

}
