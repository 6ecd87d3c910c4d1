package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter.PackingItem
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingsUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.util.set
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.splitOperation
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class PackingProcessingViewModel(
    private val getStockPickingsUseCase: GetStockPickingsUseCase
) : ViewModel() {

    private lateinit var stockPicking: StockPicking

    private lateinit var packingItems: List<PackingItem>

    private val _packingProcessingScreenAction = MutableSharedFlow<PackingProcessingScreenAction>()

    /**
     * Builds one write on the picking's lines field holding an update for every real line; header
     * and package rows are skipped.
     */
    private fun updateStockMoveLine(lastPackage: ErpId?, callback: () -> Unit) {
        val updateOperations: MutableList<Any> = ArrayList()
        for (item in packingItems) {
            if (item.isHeader || item.isPackage) {
                continue
            }
            // Grouped rows carry their underlying lines in packOperationsOdoo11, so each one gets
            // its own update.
            val packOperations = if (isGroupLines()) {
                item.packOperation?.packOperationsOdoo11
            } else {
                listOf(item.packOperation)
            }

            for (packOperation in packOperations!!) {
                val value = ErpRecord()
                if (lastPackage != null) {
                    // Lines without a done quantity or already in a package are left out
                    if ((packOperation?.doneQTY == 0f) || packOperation?.destinationPackage != null) {
                        continue
                    }
                    // From V17 the whole line goes into the package and its done quantity is
                    // written below.
                    if (ErpService.getInstance().isV17AndHigher) {
                        value.set("result_package_id", lastPackage)
                    } else if (packOperation.doneQTY != packOperation.productUomQTY) {
                        // Move the done quantity into the package, the rest stays reserved on the original line
                        val quantity = ErpRecord()
                        quantity.put(
                            PackOperation.getReservedQtyField(),
                            packOperation.productUomQTY - packOperation.doneQTY
                        )
                        quantity.put(PackOperation.getFieldDoneQty(), 0f)
                        updateOperations.add(
                            splitOperation(
                                packOperation!!,
                                packOperation.doneQTY,
                                packageId = lastPackage,
                                doneQty = packOperation.doneQTY
                            )
                        )
                        updateOperations.add(
                            OE2ManyUpdateOperation(
                                packOperation.id,
                                quantity
                            )
                        )
                    } else {
                        value.set("result_package_id", lastPackage)
                    }
                }
                // Missing done quantities are written as 0.
                if (ErpService.getInstance().isV17AndHigher) {
                    value.set(PackOperation.getFieldDoneQty(), packOperation?.doneQTY ?: 0)
                }
                updateOperations.add(OE2ManyUpdateOperation(packOperation?.id, value))
            }
        }
        val record = ErpRecord()
        record.set(StockPicking.getLinesIDField(), updateOperations)
        // All line updates go out in one picking update, and the callback is passed on to it.
        updateStockPicking(record, callback = callback)
    }

    fun reloadPicking(
        checkAssign: Boolean = true,
        onError: Runnable? = null,
        finishAction: Runnable? = null
    ) {
        loadPicking(checkAssign, onError, finishAction)
    }

    fun loadPicking(
        checkAssign: Boolean,
        onError: Runnable?,
        finishAction: Runnable?
    ) {
        viewModelScope.launch {
            // Counts requests in flight; the finally block restores it even if collection throws
            // or the coroutine is cancelled.
            activeRequestCount++
            try {
                val response = getStockPicking()
                getStockPickingsUseCase
                    .invoke(response.id)
                    .collect { state ->
                        when (state) {
                            is UiState.Success -> {
                                // Kept for the validation checks that read it later.
                                stockPicking = state.data
                                if (checkAssign) {
                                    // Either failure callback from the assignment step ends in
                                    // onError.
                                    assignUserIfNeed(
                                        stockPicking,
                                        { finishAction?.run() },
                                        { onError?.run() },
                                        { onError?.run() })
                                } else {
                                    finishAction?.run()
                                }
                            }
                            is UiState.Error -> onError?.run()
                            else -> {}
                        }
                    }
            } finally {
                activeRequestCount--
            }
        }
    }

    private fun checkValidate(validateAction: Runnable) {
        // The pack-all rule is checked before quantities, so its toast wins when both fail.
        if (isPackAllItemsSetting() && !isAllItemsPacked()) {
            showToast(R.string.pack_all_items_toast)
            return
        }
        if (!checkAllIsProcessed()) {
            // Extra quantity needs the move-more setting; short quantity needs the validate-less
            // setting.
            if (isScannedMoreProducts()) {
                if (!isMoveMore()) {
                    showToast(R.string.cannot_ship_more_items)
                    playWrongSound()
                    return
                }
            } else {
                if (!isValidateLess()) {
                    showToast(R.string.you_cannot_validate_if_less)
                    return
                }
            }
        }
        val alreadyProcessed = packingItems.filter { item -> !item.isHeader }
            .mapNotNull { item -> item.packOperation }
            .find { packOperation -> packOperation.doneQty != 0f }
        // Nothing has a done quantity yet, so the user is assigned before validating.
        if (alreadyProcessed == null) {
            assignUserIfNeed(stockPicking, validateAction)
            return
        }
        validateAction.run()
    }

    private fun checkValidatePossible(onPossible: Runnable) {
        // Pending grouped edits are saved and the picking reloaded first, so the checks run on the
        // server's quantities.
        if (isGroupLines() && isUpdatePending()) {
            saveChanges {
                reloadPicking(finishAction = { checkValidate(onPossible) })
            }
            return
        }
        checkValidate(onPossible)
    }

    private fun checkAllIsProcessed(): Boolean {
        if (ErpService.getInstance().isV17AndHigher) {
            // A null packOperation counts as picked here, because isPicked != false is true for
            // null.
            return packingItems.all { item -> item.isHeader ||
                    item.packOperation?.isPicked != false
            }
        }
        return packingItems.none { item -> !item.isHeader &&
                (item.packOperation?.doneQTY != item.packOperation?.productQTY)
        }
    }

    private fun isAllItemsPacked(): Boolean {
        val checkPredicate = { item: PackingItem ->
            if ((item.packOperation?.destinationPackage != null) || (item.packOperation?.doneQTY == 0f)) {
                true
            } else {
                ErpService.getInstance().isV17AndHigher && item.packOperation?.isPicked == false
            }
        }
        return packingItems.filter { item ->
            item.packOperation != null
        }.apply {
            if (isEmpty()) {
                // Returns from isAllItemsPacked itself, so an empty list means all packed.
                return true
            }
        }.all(checkPredicate)
    }

    private fun areAllLeftItemsNotProcessed(): Boolean {
        val checkPredicate = { item: PackingItem ->
            if (isGroupLines()) {
                // A null group list fails this check; an empty one passes, since all() is true for
                // no elements.
                val firstCheck = item.packOperation?.packOperationsOdoo11?.all { packOperation ->
                    packOperation.doneQTY == 0f
                } ?: false
                if (firstCheck && !ErpService.getInstance().isV17AndHigher) {
                    true
                } else (item.packOperation?.packOperationsOdoo11?.none { packOperation ->
                    packOperation.isPicked
                } ?: false) && ErpService.getInstance().isV17AndHigher
            } else if (item.packOperation?.doneQTY == 0f && !ErpService.getInstance().isV17AndHigher) {
                    true
            } else {
                item.packOperation?.isPicked == false && ErpService.getInstance().isV17AndHigher
            }
        }
        // Only lines not yet in a package are checked, and an empty list counts as unprocessed.
        return packingItems.filter { item ->
            item.packOperation != null &&
                    !(item.isPackage && item.isHeader) &&
                    item.packOperation?.destinationPackage == null
        }.ifEmpty { return true }.all(checkPredicate)
    }

    private fun isScannedMoreProducts(): Boolean {
        return packingItems.any { item ->
            val doneQTY = item.packOperation?.doneQTY ?: 0f
            val productQTY = item.packOperation?.productQTY ?: 0f
            !item.isHeader && (doneQTY > productQTY)
        }
    }

    private fun checkingValidate(isReload: Boolean = false) {
        // The shipping dialog only appears for outgoing pickings when the shipping setting is on.
        if (checkShippingInformation() && StockPickingCode.OUTGOING == stockPicking.pickingCode) {
            showShippingInformationDialog(isReload)
        } else performValidate(isReload)
    }

    private fun showShippingInformationDialog(isReload: Boolean) {
        viewModelScope.launch {
            // With no collector subscribed, this emitted action is dropped.
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.ShowShippingInformationDialog(getStockPicking(), isReload))
        }
    }
}
