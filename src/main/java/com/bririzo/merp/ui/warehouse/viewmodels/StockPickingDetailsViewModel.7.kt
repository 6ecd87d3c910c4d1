package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeBlocksPutInPack
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StartTransferEvent
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class StockPickingDetailsViewModel : ViewModel() {

    private lateinit var stockPickingType: StockPickingType
    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.None)
    private val _warehouse = MutableStateFlow<UiState<Warehouse>>(UiState.Loading(false))
    /**
     * Index in operationsToPick of the last finished operation; -1 or lower after some undos.
     */
    private val finishedOperationIndex = AtomicInteger(0)
    private val _stockPickingItemsData =
        MutableStateFlow<UiState<StockPickingItemsData>>(UiState.Loading(false))
    /**
     * These must be assigned before suggestNextProduct or startNextProduct reads them; reading
     * them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var processedPackOperations: Set<ErpId>
    private lateinit var splittedPackOperations: Set<ErpId>

    /**
     * Compute the next product the UI should advance into after a pack
     * operation / package-level operation has been completed.
     */
    fun suggestNextProduct(
        context: Context,
        transferProcessingResult: TransferProcessingResult,
        isSplitted: Boolean,
    ): SuggestNextProductResult? {
        val trace = com.google.firebase.perf.FirebasePerformance.startTrace(
            "StockPickingDetailsViewModel.suggestNextProduct"
        )
        val picking = pickingValue
        val isSequentialTransfer = settings?.isSuggestNextProduct == true
        val stockPickingListItems = _stockPickingItemsData.value.getOrNull()?.stockPickingListItems
        val operationsToPick = stockPickingListItems?.operationsToPick
        // The sequential branch rebuilds the index from the list; the other branches adjust the
        // stored value. Every path stores the result at 74 before any early return.
        var finishedIndex = finishedOperationIndex.get()
        if (!isSequentialTransfer) {
            if (!isSplitted && transferProcessingResult.isPackOperation) {
                finishedIndex++
            }
        } else if (transferProcessingResult.isPackOperation) {
            val packOperationId = transferProcessingResult.packOperationId
            val operationIndex = packOperationId?.let { id ->
                operationsToPick?.indexOfLast {
                    // maybe it is possible to have 2 pack operation with same id?
                    it.packOperation?.id == id
                }?.coerceAtLeast(0)
            } ?: 0
            // The next operation offered is finishedIndex + 1. For a split, stepping back one
            // offers the same operation again: operationIndex 3 gives finishedIndex 2, and entry 3
            // is offered.
            finishedIndex = if (isSplitted) operationIndex - 1 else operationIndex
            if (transferProcessingResult.undoItem) {
                // Undo steps back one entry before this one: operationIndex 5 gives finishedIndex
                // 3, so entry 4 is offered.
                finishedIndex -= 2
            }
        } else if (transferProcessingResult.isPackageLevel && transferProcessingResult.undoItem) {
            --finishedIndex
        }
        finishedOperationIndex.set(finishedIndex)

        val operations = operationsToPick

        // A split always skips the end-of-list check, so the last operation can still be reopened
        // after it is split. Otherwise, with 4 operations, finishedIndex 3 leads to validate or
        // reload.
        if (operations == null
            || operations.isEmpty()
            || !isSplitted && finishedIndex >= operations.size - 1
        ) {
            // The trace is stopped on every return path, including the early ones.
            return SuggestNextProductResult.AutoValidateOrReload.also { trace.stop() }
        }

        if (!isSequentialTransfer) {
            val (todoQty, doneQty) = getTodoDoneQty(
                splittedPackOperations,
                processedPackOperations
            )
            // An empty list is treated like a missing one, so the ids fall back to
            // processedPackOperations.
            val completedOperations = stockPickingListItems?.completeOperations?.takeIf {
                it.isNotEmpty()
            }
            val processedPackOperationIds: List<Long> =
                (completedOperations?.mapNotNull { it.packOperation?.id?.toLong() }
                    ?: processedPackOperations.map { it.toLong() })
            val event = _warehouse.value.getOrNull()?.let { warehouse ->
                StartTransferEvent.PickingTransfer(
                    warehouse,
                    stockPickingType,
                    picking,
                    transferFragmentPickingNoteWasClosed,
                    productInfoLayoutWasClosed,
                    isLastLine,
                    todoQty,
                    doneQty,
                    processedPackOperationIds = processedPackOperationIds
                )
            }
            // Returns null while the warehouse has not loaded.
            return event?.let { SuggestNextProductResult.StartTransfer(it) }
                .also { trace.stop() }
        }

        return startNextProduct(context, finishedIndex).also { trace.stop() }
    }

    private fun startNextProduct(
        context: Context,
        finishedIndex: Int,
    ): SuggestNextProductResult? {
        val trace = com.google.firebase.perf.FirebasePerformance.startTrace(
            "StockPickingDetailsViewModel.startNextProduct"
        )
        val picking = pickingValue

        val (
            operations,
            completeOperations
        ) = _stockPickingItemsData.value.getOrNull()?.stockPickingListItems.let {
            it?.operationsToPick to it?.completeOperations
        }
        if (operations == null) {
            return null.also { trace.stop() }
        }

        // After an undo the index can be negative or past the end; getOrNull then yields null
        // rather than throwing.
        val operation = operations.getOrNull(finishedIndex + 1)
        if (operation == null) {
            return null.also { trace.stop() }
        }

        var operationToProcess = operation.packOperation
        val operationToProcessPackage = operation.packageLevel

        // Entries with neither a pack operation id nor a package level are skipped. Each recursion
        // moves the shared counter forward one entry, and reaching operations.size - 1 ends in
        // validate or reload.
        if (operationToProcess?.id == null && operationToProcessPackage == null) {
            val newIndex = finishedOperationIndex.incrementAndGet()
            return if (newIndex >= operations.size - 1) {
                SuggestNextProductResult.AutoValidateOrReload
            } else {
                startNextProduct(context, newIndex)
            }.also { trace.stop() }
        }

        val (todoQty, doneQty) = getTodoDoneQty(splittedPackOperations, processedPackOperations)

        val event: StartTransferEvent? =
            if (ErpService.getInstance().isV11AndHigher) {
                val warehouse = _warehouse.value.getOrNull()
                    ?: return null.also { trace.stop() }
                // On 11 and higher, a pack operation counts only with an id and a non-empty
                // packOperationIdsOdoo11. Otherwise the package level, if any, is used.
                operationToProcess = operationToProcess?.takeIf {
                    it.id != null && (it.packOperationIdsOdoo11?.isNotEmpty() == true)
                }
                if (operationToProcess != null) {
                    // A Set plus a list gives a Set, so ids both processed and completed appear
                    // only once.
                    val scannedAtRuntime = processedPackOperations +
                        (completeOperations?.mapNotNull { it.packOperation?.id } ?: emptyList())
                    StartTransferEvent.PackOperationTransfer(
                        warehouse = warehouse,
                        pickingModel = picking,
                        stockPickingType = stockPickingType,
                        packOperation = operationToProcess,
                        processedPackOperationIds = scannedAtRuntime.map { it.toLong() },
                        transferFragmentPickingNoteWasClosed = transferFragmentPickingNoteWasClosed,
                        productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                        lastLineScanned = isLastLine,
                        todoQty = todoQty,
                        doneQty = doneQty
                    )
                } else if (operationToProcessPackage != null) {
                    StartTransferEvent.PackageLevelTransfer(
                        warehouse = warehouse,
                        pickingModel = picking,
                        stockPickingType = stockPickingType,
                        packageLevel = operationToProcessPackage,
                        transferFragmentPickingNoteWasClosed = transferFragmentPickingNoteWasClosed,
                        productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                        lastLineScanned = isLastLine,
                        todoQty = todoQty,
                        doneQty = doneQty
                    )
                } else {
                    null
                }
            } else {
                operationToProcess?.let { opToProcess ->
                    StartTransferEvent.PackOperationTransferOdoo10AndBelow(
                        pickingModel = picking,
                        stockPickingType = stockPickingType,
                        packOperationId = opToProcess.id!!,
                        transferFragmentPickingNoteWasClosed = transferFragmentPickingNoteWasClosed,
                        productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                        lastLineScanned = isLastLine,
                        todoQty = todoQty,
                        doneQty = doneQty
                    )
                }
            }
        return event?.let { SuggestNextProductResult.StartTransfer(it) }
            .also { trace.stop() }
    }

    fun putInPack(activity: AppCompatActivity, productPackaging: ProductPackaging? = null) {
        if (teamModeBlocksPutInPack(pickingValue)) {
            showMessage(R.string.team_mode_put_in_pack_unavailable)
            return
        }
        viewModelScope.launch {
            // collectUiState drives _loadingState. The collector itself ignores every emitted
            // value.
            assignUserIfNeeded().collectUiState(_loadingState, PutInPackCollector(activity, productPackaging))
        }
    }

    private inner class PutInPackCollector(
        private val activity: AppCompatActivity,
        private val productPackaging: ProductPackaging?,
    ) : FlowCollector<UiState<StockPicking>> {
        override suspend fun emit(value: UiState<StockPicking>) = Unit
    }


}
