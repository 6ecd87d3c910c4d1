/*
 * Defines the closed set of one-shot events a stock picking flow sends to its UI: sounds given by
 * raw resource id, navigation and session steps, text messages, and dialogs or a snackbar that
 * carry callbacks for the receiver to run on the user's choice. Because the interface is sealed, a
 * `when` over these events can be exhaustive, so adding a case breaks such handlers until they
 * cover it.
 */
package com.bririzo.merp.util

import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

sealed interface StockPickingEvent {
    @JvmInline
    value class ExpectedBarcodeScan(
        val soundRes: Int = R.raw.expected_barcode_sound
    ) : StockPickingEvent

    @JvmInline
    value class PlayWrongSound(
        val resId: Int = R.raw.wrong_scan
    ) : StockPickingEvent

    data object Validate : StockPickingEvent
    data object CheckAndValidatePicking : StockPickingEvent

    /**
     * JvmOverloads gives Java constructors for zero, one and two arguments, and both fields
     * default to null, so receivers must cope with neither being set.
     */
    data class OpenItem @JvmOverloads constructor(
        val packOperation: PackOperation? = null,
        val packageLevel: StockPackageLevel? = null) : StockPickingEvent

    data object LeaveForPickingList : StockPickingEvent
    @JvmInline
    value class ReturnToList(val changedPickingId: ErpId? = null) : StockPickingEvent
    data object LogoutOnExpiredSession : StockPickingEvent
    data object Finish : StockPickingEvent
    /**
     * As a plain class with a vararg array, two messages are equal only if they are the same
     * instance.
     */
    class Message @JvmOverloads constructor(
        val resId: Int? = null,
        vararg val args: String) : StockPickingEvent
    class ShowUnpackPackageDialog(
        val onOk: () -> Unit,
        val onCancel: () -> Unit = {}
    ) : StockPickingEvent

    class ShowUndoneProductDialog(
        val messageResId: Int,
        val onOk: () -> Unit,
        val onCancel: () -> Unit = {}) : StockPickingEvent

    data class ShowShippingInformationDialog(
        val pickingCarrier: ErpIdPair?,
        val pickingTrackingRef: String?
    ) : StockPickingEvent

    class AssignNewUserDialog(
        val currentlyAssignedUserName: String,
        val onOk: () -> Unit,
        val onCancel: () -> Unit) : StockPickingEvent

    class ShowUndoSnackbar(
        val messageResId: Int,
        val onTimeout: () -> Unit,
    ) : StockPickingEvent

    class ShowResetQtyDialog(
        val title: String,
        val maxValue: Int,
        val value: Int,
        val onReset: (Int) -> Unit,
        val onCancel: () -> Unit = {},
    ) : StockPickingEvent
}
