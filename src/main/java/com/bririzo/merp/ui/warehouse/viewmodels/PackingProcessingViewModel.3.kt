package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter
import com.bririzo.merp.ui.warehouse.adapters.lineToIncrement
import com.bririzo.merp.ui.warehouse.domain.GetStockPickingsUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.util.set
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getErpRecordOdoo17

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Collections

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PackingProcessingViewModel(
    private val getStockPickingsUseCase: GetStockPickingsUseCase,
) : ViewModel() {
    private lateinit var _loadingState: MutableStateFlow<LoadingState>
    private val _packingProcessingScreenAction = MutableSharedFlow<PackingProcessingScreenAction>()
    private lateinit var stockPicking: StockPicking
    private lateinit var packingItems: MutableList<PackingLineRecyclerAdapter.PackingItem>
    private var groupPickings: List<StockPicking> = emptyList()

    private fun searchLotInOperationOdoo17(
        lot: ErpRecord,
        weight: Float?,
        qty: Float?,
        playExpectedSound: Boolean,
    ): Boolean {
        val lines = getPackingLineCards().filter { it.packOperation.lot?.key == lot.id }
        if (lines.isEmpty()) {
            showToast(R.string.product_not_part_order)
            playWrongSound()
            return false
        }
        // Quantity wins over weight, and the default is 1.
        return incrementFittingLine(lines, qty ?: weight ?: 1f, playExpectedSound)
    }

    private fun searchProductInOperationOdoo17(
        productId: ErpId,
        weight: Float?,
        qty: Float?,
        playExpectedSound: Boolean = true,
    ): Boolean {
        val lines = getPackingLineCards().filter { it.packOperation.product?.key == productId }
        if (lines.isEmpty()) {
            showToast(R.string.product_not_part_order)
            playWrongSound()
            return false
        }
        // The quantity is increased later, when the lot gets scanned
        if (isIncrementByScanningLot()) {
            return true
        }
        return incrementFittingLine(lines, qty ?: weight ?: 1f, playExpectedSound)
    }

    private fun searchProductInOperation(id: ErpId, weight: Float?, qty: Float?): Boolean {
        for ((position, item) in packingItems.withIndex()) {
            if (item.isHeader) continue
            val packOperation = item.packOperation
            if (packOperation != null && ValueHelper.eq(packOperation.product, id)) {
                // From Odoo 17 on only picked lines count as done
                val doneQty = if (ErpService.getInstance().isV17AndHigher()) {
                    if (packOperation.isPicked) packOperation.doneQTY else 0f
                } else {
                    packOperation.doneQTY
                }
                // The first matching line that is not yet full takes the scan.
                if (doneQty < packOperation.productQTY) {
                    if (!isIncrementByScanningLot()) {
                        assignUserIfNeed(stockPicking) { incrementQty(packOperation, position, weight, qty) }
                        return true
                    }
                    // In lot-scanning mode a product scan alone never counts, and the search stops
                    // here.
                    return false
                }
                // A full line without move-more ends the search, and later lines with the same
                // product are not checked.
                if (!isMoveMore()) {
                    showToast(R.string.cannot_ship_more_items)
                    playWrongSound()
                    return false
                }
            }
        }
        // Every matching line is full here, so with move-more the first matching line takes the
        // extra quantity.
        if (isMoveMore()) {
            for ((position, item) in packingItems.withIndex()) {
                if (item.isHeader) continue
                if (ValueHelper.eq(item.packOperation?.product, id)) {
                    if (!isIncrementByScanningLot()) {
                        assignUserIfNeed(stockPicking) {
                            incrementQty(item.packOperation!!, position, weight, qty)
                        }
                    }
                    // True is returned even when lot scanning skipped the increment.
                    return true
                }
            }
        }
        showToast(R.string.product_not_part_order)
        playWrongSound()
        return false
    }

    private fun incrementFittingLine(
        lines: List<PackingLineItem.PackingLineCard>,
        qty: Float,
        playExpectedSound: Boolean = true,
    ): Boolean {
        val line = lines.lineToIncrement(qty, isMoveMore())
        if (line == null) {
            showToast(R.string.cannot_ship_more_items)
            playWrongSound()
            return false
        }
        // The action is emitted asynchronously, so true is returned before the screen gets the new
        // line.
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(
                PackingProcessingScreenAction.IncrementLine(
                    line.copy(doneQty = line.incrementedBy(qty)),
                    playExpectedSound,
                )
            )
        }
        return true
    }

    private fun incrementQty(packOperation: PackOperation, position: Int, weight: Float?, quantity: Float?) {
        if (!(packOperation.doneQty < packOperation.productQTY) && !isMoveMore()) {
            showToast(R.string.cannot_ship_more_items)
            playWrongSound()
        } else {
            if (ErpService.getInstance().isV17AndHigher()) {
                // On Odoo 17 a fixed step of 1 is sent and weight and quantity are not used; the
                // picking is then reloaded.
                updateStockPicking(packOperation.getErpRecordOdoo17(1f)) { reloadPicking() }
            } else {
                // Rounding to three decimals removes float widening noise: 1.2f + 0.35f gives
                // 1.5500000417 as a double and is stored as 1.55. Weight wins over quantity here,
                // and the default is 1.
                val newDoneQty = BigDecimal.valueOf(
                    packOperation.doneQTY.toDouble() + (weight ?: quantity ?: 1f).toDouble()
                ).setScale(3, RoundingMode.HALF_UP).toDouble()
                packOperation.set(PackOperation.getFieldDoneQty(), newDoneQty)
                updatePackOperationQty(packOperation.id, newDoneQty.toFloat())
            }
            // Move the incremented line to the top, below the header
            if (packingItems.size > 2 && position >= 0 && position < packingItems.size && position != 1) {
                Collections.swap(packingItems, position, 1)
            }
            viewModelScope.launch {
                _packingProcessingScreenAction.emit(PackingProcessingScreenAction.IncrementAction(position))
            }
        }
        // Validation is tried on both branches, including when the increment was refused.
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.TryValidateAction)
        }
    }

    private fun loadPickingsByGroupId() {
        val procurementGroupId = stockPicking.procurements
        val domain = OEDomain.eq("group_id", procurementGroupId?.key)
        viewModelScope.launch {
            // The counter goes up before the request and down in finally, so it stays balanced if
            // collection throws or is cancelled.
            setActiveRequestCount(getActiveRequestCount() + 1)
            try {
                getStockPickingsUseCase(*arrayOf(domain))
                    .collectUiState(_loadingState) { pickings -> groupPickings = pickings }
            } finally {
                setActiveRequestCount(getActiveRequestCount() - 1)
            }
        }
    }
}
