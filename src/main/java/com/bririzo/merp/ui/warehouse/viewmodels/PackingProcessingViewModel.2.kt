package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.domain.AssignUserUseCase
import com.bririzo.merp.ui.warehouse.domain.GetDeliveryCarrierUseCase
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.collectUiState
import java.util.function.Consumer
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PackingProcessingViewModel(
    private val packingRepository: PackingRepository,
    private val assignUserUseCase: AssignUserUseCase,
    private val getDeliveryCarrierUseCase: GetDeliveryCarrierUseCase,
) : ViewModel() {

    private lateinit var stockPicking: StockPicking
    private lateinit var packingLineItems: MutableList<PackingLineItem>
    private lateinit var additionalBarcodes: List<ProductBarcodeMulti>
    private var packaging: ProductPackaging? = null
    private val _loadingState: MutableStateFlow<LoadingState>
    private val _packingProcessingScreenAction: MutableSharedFlow<PackingProcessingScreenAction>

    fun assignUserIfNeed(picking: StockPicking, assigned: Runnable?, onDeclined: Runnable?, onError: Runnable?) {
        // Servers other than V13 skip the responsible-user check and treat the picking as already
        // assigned.
        if (!ErpService.getInstance().isV13) {
            assigned?.run()
            return
        }

        val callbacks = AssignUserCallbacks(assigned, onDeclined, onError)
        viewModelScope.launch {
            // The counter is decremented in finally so it still drops when the lookup or
            // assignment throws; it stays raised until assignUser finishes collecting.
            ++activeRequestCount
            try {
                val userId = getOrNull(packingRepository.getPickingUser(picking.id))
                // With no responsible user, the current session user is assigned without asking.
                if (userId == null) {
                    assignUser(picking.id, ErpId.erpIdWithData(ErpService.getInstance().session.userId), callbacks)
                } else if (!ValueHelper.eq(userId, ErpId.erpIdWithData(ErpService.getInstance().session.userId))) {
                    // A different responsible user must be confirmed in a dialog before the
                    // picking is reassigned.
                    showAssignUserDialog(userId, picking.id, ErpId.erpIdWithData(ErpService.getInstance().session.userId), callbacks)
                } else {
                    assigned?.run()
                }
            } finally {
                --activeRequestCount
            }
        }
    }

    private suspend fun assignUser(pickingId: ErpId?, userId: ErpId, callbacks: AssignUserCallbacks) {
        // Each emitted value fires one callback, so a flow that emits several times runs the
        // callbacks several times.
        assignUserUseCase.invoke(pickingId, userId).collect { isAssigned ->
            if (isAssigned) callbacks.assigned?.run() else callbacks.onError?.run()
        }
    }

    /**
     * Requires stockPicking and packaging to be set; packaging is forced non-null when a carrier
     * exists.
     */
    private fun isPackageTypeRelatedToCarrier(isContains: Consumer<Boolean>) {
        val carrier: ErpIdPair? = stockPicking.carrier
        if (carrier != null) {
            viewModelScope.launch {
                ++activeRequestCount
                collectUiState(
                    flow = getDeliveryCarrierUseCase.invoke(packaging!!, carrier.key),
                    loadingState = _loadingState,
                    collect = { contains ->
                        --activeRequestCount
                        isContains.accept(contains)
                    }
                )
            }
        } else {
            // A picking without a carrier accepts every package type.
            isContains.accept(true)
        }
    }

    /**
     * Only the assigned callback is given, so declining or a failed assignment does nothing.
     */
    fun showAssignUserDialogForTest(responsible: ErpIdPair, pickingId: ErpId, userId: ErpId, assigned: Runnable?) {
        viewModelScope.launch {
            val callbacks = AssignUserCallbacks(assigned)
            showAssignUserDialog(responsible, pickingId, userId, callbacks)
        }
    }

    private suspend fun showAssignUserDialog(
        responsible: ErpIdPair,
        pickingId: ErpId,
        userId: ErpId,
        callbacks: AssignUserCallbacks
    ) {
        // When reassigning is prohibited, only a warning with a close button is shown, and any
        // result counts as declined.
        val action: PackingProcessingScreenAction = if (isProhibitReassigningTransfers) {
            // show warning
            PackingProcessingScreenAction.ShowConfirmDialog(
                ConfirmDialogData(
                    title = Label.StringResLabel(R.string.warning),
                    content = Label.StringFormatResLabel(R.string.assign_user_message, arrayOf(responsible.value)),
                    confirmBtn = Label.StringResLabel(R.string.close),
                ),
                onResult = { callbacks.onDeclined?.run() },
            )
        } else {
            // show reassign user dialog
            Events.eventPackageManagement("reassign_user_dialog")
            PackingProcessingScreenAction.ShowConfirmDialog(
                ConfirmDialogData(
                    title = Label.StringResLabel(R.string.warning),
                    content = Label.StringFormatResLabel(R.string.main_assign_user_message, arrayOf(responsible.value)),
                    confirmBtn = Label.StringResLabel(R.string.toggle_yes),
                    cancelBtn = Label.StringResLabel(R.string.toggle_no),
                ),
                onResult = { dialogResult ->
                    if (dialogResult == ConfirmDialogResult.OK) {
                        Events.eventPackageManagement("reassign_user_dialog_confirm")
                        // The confirmed assignment runs in its own coroutine and is not counted in
                        // activeRequestCount.
                        viewModelScope.launch {
                            assignUser(pickingId, userId, callbacks)
                        }
                    } else {
                        callbacks.onDeclined?.run()
                    }
                }
            )
        }

        _packingProcessingScreenAction.emit(action)
    }

    private fun filterByProductCode(
        lines: Iterable<PackingLineItem.PackingLineCard>,
        code: String
    ): List<PackingLineItem.PackingLineCard> {
        // A code matching an additional barcode also selects every line for that barcode's
        // product.
        val productId = additionalBarcodes.firstOrNull { it.name == code }?.product?.key
        return lines.filter { pli ->
            matches(pli.packOperation, code)
                    || productId != null && productId == pli.packOperation.product?.key
        }
    }

    private fun matches(pack: PackOperation, code: String): Boolean {
        // A product shown as "[A1] Chair" with reference "A1" is matched by the name "Chair".
        val productName = pack.productReference?.let { pr ->
            pack.product?.value?.removePrefix("[$pr]")?.trim()
        } ?: pack.product?.value

        return productName == code || pack.productBarcode == code || pack.productReference == code
    }

    fun resetPackingLineItems() {
        packingLineItems.clear()
    }

    fun searchProductInOperationLocal(code: String): Boolean {
        // Local matching only applies on V17 with grouped lines; false lets the caller search
        // another way.
        if (ErpService.getInstance().isV17 && isGroupLines) {
            val filtered = filterByProductCode(packingLineCards, code)
            if (filtered.isNotEmpty()) {
                // Lot-based incrementing needs a lot scan, so a product code alone does not
                // increment here.
                if (this.isIncrementByScanningLot) {
                    return false
                }
                // Each scan adds one unit to a fitting line.
                incrementFittingLine(filtered, 1f)
                return true
            }
        }
        return false
    }
}
