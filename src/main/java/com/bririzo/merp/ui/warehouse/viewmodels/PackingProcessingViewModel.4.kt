package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.domain.GetPackOperationsUseCase
import com.bririzo.merp.ui.warehouse.domain.GetStockPackageLevelsUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.PackingGroupData
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.asLoadingState
import com.bririzo.merp.util.ValueHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.function.Consumer
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

@HiltViewModel
class PackingProcessingViewModel @Inject constructor(
    private val getStockPackageLevelsUseCase: GetStockPackageLevelsUseCase,
    private val getPackOperationsUseCase: GetPackOperationsUseCase
) : ViewModel() {
    /**
     * Both loaders read this property, so it must be assigned before either is called.
     */
    lateinit var stockPicking: StockPicking
        private set
    private val packingRepository = PackingRepository()
    private val _loadingState: MutableStateFlow<LoadingState> = MutableStateFlow(LoadingState.init())
    /**
     * One slot of buffer lets a screen action be emitted without suspending while the collector is
     * busy.
     */
    private val _packingProcessingScreenAction: MutableSharedFlow<PackingProcessingScreenAction> = MutableSharedFlow(
        extraBufferCapacity = 1
    )

    private fun loadPackOperations(
        stockPickingId: ErpId,
        onError: Runnable?,
        packOperations: Consumer<List<PackOperation>>
    ) {
        viewModelScope.launch {
            // The counter tracks overlapping loads, so the loading-state branch below can tell a
            // first load from a refresh.
            activeRequestCount++
            try {
                _loadingState.emit(UiState.Loading<Int>().asLoadingState())
                (if (ErpService.instance.isV12AndHigher) getStockPackageLevelsUseCase.invoke(stockPickingId).flatMapConcat { state ->
                    when (state) {
                        is UiState.Loading<*> -> flowOf(state)

                        is UiState.Success<*> -> {
                            // The package-level result is stored before any fallback, so an empty
                            // list is kept even when the fallback replaces it downstream.
                            _packOperations = state.data
                            // For an MRP picking with no package levels, the flow switches to the
                            // plain pack-operation load. Its states then reach the collector
                            // instead of the empty success.
                            if (stockPicking.isMrpPicking && state.data.isEmpty()) {
                                getPackOperationsUseCase.invoke(stockPickingId)
                            } else {
                                flowOf(state)
                            }
                        }

                        is UiState.Error -> flowOf(state)
                    }
                }
                else getPackOperationsUseCase.invoke(stockPickingId)).collect { state ->
                    when (state) {
                        is UiState.Loading<*> -> {
                            // Only when this is the sole active request is the whole screen
                            // blocked. Concurrent loads only show the footer spinner.
                            if (activeRequestCount <= 1) {
                                _loadingState.emit(LoadingState.init().copy(footerIsLoading = true, screenIsLoading = true))
                            } else {
                                _loadingState.emit(LoadingState.init().copy(footerIsLoading = true))
                            }
                        }

                        is UiState.Success<*> -> {
                            handleLoadPackOperationsSuccess(state.data, packOperations)
                        }

                        is UiState.Error -> {
                            onError?.run()
                        }
                    }
                }
            } finally {
                // Decrement in finally so a failed or cancelled load still releases its count.
                // Otherwise later loads would never show the full-screen loader again.
                activeRequestCount--
            }
        }
    }

    private fun loadStockMoves(
        packOperations: List<PackOperation>,
        onError: Runnable?,
        finishAction: Runnable?
    ) {
        viewModelScope.launch {
            activeRequestCount++
            try {
                val moveIds = stockPicking.moveLinesIds
                val response = packingRepository.getStockMoves(moveIds)
                if (response is Try.Success) {
                    val moves = response.value
                    // With no moves there is nothing to match or enrich, so the list is shown as
                    // is and the load finishes here.
                    if (ValueHelper.isEmpty(moves)) {
                        setAdapter(packOperations)
                        finishAction?.run()
                    } else {
                        matchOperationsWithMoves(packOperations, moves)
                        val productIds = moves.map { m: StockMove -> m.product.key }
                        loadProducts(productIds.toCollection(ArrayList()), packOperations, onError, finishAction)
                    }
                }
                // A response that is neither Success nor Error triggers neither callback.
                if (response is Try.Error) {
                    onError?.run()
                }
            } finally {
                activeRequestCount--
            }
        }
    }

    private fun groupPackOperations(packOperations: List<PackOperation>): List<PackOperation> {
        // A LinkedHashMap keeps groups in the order their first operation appears.
        val packOpMap: MutableMap<PackingGroupData, MutableList<PackOperation>> = LinkedHashMap()

        for (op in packOperations) {
            // Nulls are part of the key, so operations missing the same fields still group
            // together.
            val groupKey = PackingGroupData(
                productId = op.product?.key,
                lotId = op.lot?.key,
                locationId = op.location?.key,
                destinationId = op.destination?.key,
                ownerId = op.owner?.key,
                packageId = op.sourcePackage?.key,
                resultPackageId = op.destinationPackage?.key,
                moveId = op.moveId?.key
            )

            if (!packOpMap.containsKey(groupKey)) {
                packOpMap[groupKey] = mutableListOf()
            }
            packOpMap[groupKey]?.add(op)
        }

        val groupedOperations = mutableListOf<PackOperation>()
        packOpMap.values.forEach { ops ->
            val totalQty = ops.map { it.productQTY }.sum()
            // The first operation stands for its group and is mutated in place. For example,
            // members with quantities 2 and 3 give the group 5. A single operation still gets
            // isGroup set.
            val mainPack = ops.first()
            mainPack.qtyOfTheGroup = totalQty
            mainPack.packOperationOdoo11 = ops
            mainPack.isGroup = true
            groupedOperations.add(mainPack)
        }


        return groupedOperations
    }

    private fun matchOperationsWithMoves(
        operations: List<PackOperation>?,
        moves: List<StockMove>?
    ) {
        if (operations == null || moves == null) return

        for (move in operations) {
            val moveId = move.moveId
            for (m in moves) {
                // Only the first matching move is applied. Operations with no match keep their
                // earlier values.
                if (ValueHelper.eq(m, moveId)) {
                    move.initialDemandOfMove = m.productUomQty
                    move.contact = m.partner
                    break
                }
            }
        }
    }

    private fun matchOperationsWithProduct(
        products: List<ProductVariant>?,
        operations: List<PackOperation>?
    ) {
        if (operations == null || products == null) return

        for (operation in operations) {
            for (product in products) {
                // The first matching product wins. Unmatched operations are left unchanged.
                if (ValueHelper.eq(product, operation.product)) {
                    operation.qtyProductOnHand = product.QTYAvailable
                    operation.productBarcode = product.barcode
                    operation.productReference = product.internalReference
                    break
                }
            }
        }
    }

    private fun checkOperation(packOperations: List<PackOperation>, stockPicking: StockPicking) {
        // On an empty list all() is true, so the validate button is offered.
        val allPacksProcessed = packOperations.all { it.isProcessed }
        val messageId = if (allPacksProcessed) {
            R.string.picking_not_validated
        } else {
            R.string.picking_not_complete
        }
        Events.eventPackageManagement("validate_transfer_from_group_dialog")
        viewModelScope.launch {
            val confirmDialogResult = PackingProcessingScreenAction.ShowConfirmDialog(
                ConfirmDialogData(
                    title = Label.StringLabel(""),
                    message = Label.StringFormatResLabel(
                        messageId,
                        arrayOf(stockPicking.name)
                    ),
                    positiveButtonTitle = if (allPacksProcessed) {
                        Label.StringResLabel(R.string.validate_transfer)
                    } else {
                        null
                    },
                    negativeButtonTitle = Label.StringResLabel(R.string.cancel)
                ),
                onResult = { result ->
                    launch {
                        onConfirmResult(result)
                    }
                },
            )

            _packingProcessingScreenAction.emit(confirmDialogResult)
        }
    }
}
