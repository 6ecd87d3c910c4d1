package com.bririzo.merp.util

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse

/**
 * Sealed, so a when over these events must handle all four kinds; each kind carries the picking
 * and the quantity and last-line state below.
 */
sealed interface StartTransferEvent {

    val picking: StockPicking
    val isLastLine: Boolean
    val todoQty: Int
    val doneQty: Int
    /**
     * Every kind defaults this to false, so the undo snackbar shows only when the sender sets it.
     */
    val showUndoSnackbar: Boolean

    data class PackOperationTransfer(
        val warehouse: Warehouse,
        override val picking: StockPicking,
        val stockPickingType: StockPickingType,
        val packOperation: PackOperation,
        val completePackOperationIds: List<Long>?,
        val pickingNoteWasClosed: Boolean,
        val productInfoLayoutWasClosed: Boolean,
        override val isLastLine: Boolean,
        override val todoQty: Int,
        override val doneQty: Int,
        override val showUndoSnackbar: Boolean = false
    ) : StartTransferEvent


    /**
     * Unlike PackOperationTransfer, completePackOperationIds may be left out here and then stays
     * null.
     */
    data class PickingTransfer(
        val warehouse: Warehouse,
        val stockPickingType: StockPickingType,
        override val picking: StockPicking,
        val pickingNoteWasClosed: Boolean,
        val productInfoLayoutWasClosed: Boolean,
        override val isLastLine: Boolean,
        override val todoQty: Int,
        override val doneQty: Int,
        override val showUndoSnackbar: Boolean = false,
        val completePackOperationIds: List<Long>? = null
    ) : StartTransferEvent


    data class PackageLevelTransfer(
        val warehouse: Warehouse,
        override val picking: StockPicking,
        val stockPickingType: StockPickingType,
        val packageLevel: StockPackageLevel,
        val pickingNoteWasClosed: Boolean,
        val productInfoLayoutWasClosed: Boolean,
        override val isLastLine: Boolean,
        override val todoQty: Int,
        override val doneQty: Int,
        override val showUndoSnackbar: Boolean = false
    ) : StartTransferEvent

    /**
     * Refers to its line only by packOperationId and carries no Warehouse, unlike the other kinds.
     */
    data class PackOperationTransferOdoo10AndBelow(
        override val picking: StockPicking,
        val stockPickingType: StockPickingType,
        val packOperationId: ErpId,
        val pickingNoteWasClosed: Boolean,
        val productInfoLayoutWasClosed: Boolean,
        override val isLastLine: Boolean,
        override val todoQty: Int,
        override val doneQty: Int,
        override val showUndoSnackbar: Boolean = false
    ) : StartTransferEvent
}
