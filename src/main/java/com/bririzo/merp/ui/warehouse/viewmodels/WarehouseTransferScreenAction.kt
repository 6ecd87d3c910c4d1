/*
 * Defines the closed set of one-time commands for the warehouse transfer screen: navigation,
 * session logout, toasts, snackbars, dialogs, numpad updates, scan feedback and finishing the
 * activity. Plain signals are data objects, and single-value commands are inline value classes.
 * Dialog and snackbar commands carry callbacks, so the receiver can pass the user's choice back
 * through them instead of through another action.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Intent
import androidx.annotation.StringRes
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.framents.MultiPackageDialogData
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockProductionLot

/**
 * The interface is sealed, so an exhaustive `when` over it has to be updated whenever a new action
 * is added.
 */
sealed interface WarehouseTransferScreenAction {
    data object ReturnToPickingList : WarehouseTransferScreenAction

    data object LogoutOnExpiredSession : WarehouseTransferScreenAction

    /**
     * This is a plain class, not a data class, because it holds lambdas, so two instances are
     * equal only if they are the same object.
     */
    class ShowUndoSnackbar(
        @StringRes val messageId: Int,
        val onTimeout: () -> Unit,
        val onUndo: () -> Unit
    ) : WarehouseTransferScreenAction

    /**
     * A null `args` here differs from the confirm snackbar below, which defaults to an empty list,
     * so any formatting code must handle both.
     */
    data class ShowToast(
        @StringRes val resId: Int,
        val args: List<Any>? = null
    ) : WarehouseTransferScreenAction

    data class ShowConfirmSnackbar(
        @StringRes val message: Int,
        val args: List<Any> = emptyList()
    ) : WarehouseTransferScreenAction

    data class ShowWrongScan(
        @StringRes val resId: Int,
        val args: List<Any>? = null
    ) : WarehouseTransferScreenAction

    data object ExpectedBarcodeScan : WarehouseTransferScreenAction

    /**
     * `title` pairs a string resource id with its format arguments, and `onSelect` receives the
     * index of the chosen entry in `names`.
     */
    class ShowChooseRecordDialog(
        val title: Pair<Int, List<Any>>? = null,
        val names: List<String>,
        val onSelect: (Int) -> Unit
    ) : WarehouseTransferScreenAction

    class ShowChooseOperationDialog(
        val names: List<String>,
        val onSelect: (Int) -> Unit
    ) : WarehouseTransferScreenAction

    /**
     * Each button pairs a label resource id with the callback to run. The neutral and negative
     * buttons are nullable and default to null.
     */
    class ShowConfirmDialog(
        @StringRes val title: Int? = null,
        val message: Pair<Int, List<Any>>,
        val okAction: Pair<Int, () -> Unit>,
        val neutralAction: Pair<Int, () -> Unit>? = null,
        val negativeAction: Pair<Int, () -> Unit>? = null
    ) : WarehouseTransferScreenAction

    data class ShowQualityChecksDialog(
        val pickingId: ErpId,
        val productIds: List<ErpId>
    ) : WarehouseTransferScreenAction

    class ShowDialogChangeLot(
        val oldLot: String,
        val newLot: String,
        val onConfirm: () -> Unit,
        val onCancel: () -> Unit
    ) : WarehouseTransferScreenAction

    /**
     * All quantities are Float, so fractional units of measure pass through unchanged.
     */
    data class ShowInfoQtyDialog(
        val displayName: String,
        val onHand: Float,
        val reservedQty: Float,
        val initialDemandUom: Float
    ) : WarehouseTransferScreenAction

    data class ReturnToStockPickingDetails(
        val stockPickingType: StockPickingType,
        val stockPicking: StockPicking,
        val activityResult: Int? = null,
        val activityResultData: Intent? = null
    ) : WarehouseTransferScreenAction

    /**
     * Its fields match `ReturnToStockPickingDetails`, so only the type tells the handler which
     * return path to take.
     */
    data class ReturnToStockPickingDetailsAfterMultiPackages(
        val stockPickingType: StockPickingType,
        val stockPicking: StockPicking,
        val activityResult: Int? = null,
        val activityResultData: Intent? = null
    ) : WarehouseTransferScreenAction

    data object CallConfirm: WarehouseTransferScreenAction

    /**
     * Used through the sealed interface, this value class is boxed, so the inline wrapper brings
     * no allocation saving here.
     */
    @JvmInline
    value class FinishAfterPutInPack(val intent: Intent) : WarehouseTransferScreenAction

    data object CheckGenerateLot : WarehouseTransferScreenAction

    @JvmInline
    value class FinishTransferWithSkip(val isSkipped: Boolean) : WarehouseTransferScreenAction

    @JvmInline
    value class AcceptGs1Event(val event: Int) : WarehouseTransferScreenAction

    @JvmInline
    value class AcceptHIBCEvent(val event: Int) : WarehouseTransferScreenAction

    @JvmInline
    value class ResetScanSearchResult(val barcode: String) : WarehouseTransferScreenAction

    data object SetDecimalEnable : WarehouseTransferScreenAction

    /**
     * `playExpectedBarcodeSound` defaults to false, so a sound plays only when the sender asks for
     * it.
     */
    data class SetNumPadCount(val count: Float, val playExpectedBarcodeSound: Boolean = false) : WarehouseTransferScreenAction

    data class SetInitialNumPadValue(val value: Float, val playExpectedBarcodeSound: Boolean = false) : WarehouseTransferScreenAction

    /**
     * When `count` is omitted, the increment is one unit.
     */
    data class IncrementCount(val count: Float = 1f, val playExpectedBarcodeSound: Boolean = false) : WarehouseTransferScreenAction

    /**
     * Both fields default to null, so the screen can finish without setting a result.
     */
    data class FinishActivity(val result: Int? = null, val data: Intent? = null) : WarehouseTransferScreenAction

    data object FinishTransfer: WarehouseTransferScreenAction

    /**
     * The quantity is carried as a String rather than a Float, so any parsing is left to the
     * receiver.
     */
    @JvmInline
    value class SetNumPadQty(val qty: String): WarehouseTransferScreenAction

    @JvmInline
    value class SetTitleLot(val lot: StockProductionLot): WarehouseTransferScreenAction

    data object SetConfirmListenerForTrackingProducts: WarehouseTransferScreenAction

    data object LeaveLinePickedByOthers: WarehouseTransferScreenAction

    data class OpenMultiPackagesDialogFragment(val multiPackageDialogData: MultiPackageDialogData) : WarehouseTransferScreenAction
}
