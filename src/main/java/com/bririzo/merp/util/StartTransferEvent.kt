/*
 * Describes which part of a picking the user is about to transfer: a whole picking, a package
 * level, a pack operation, or a single pack operation id for older servers. Each case also carries
 * shared counters and layout flags. Two extension functions turn an event into input for the
 * transfer screen: toWarehouseTransferScreenArgs builds a WarehouseTransferScreenArgs value, and
 * createIntent builds an Intent through WarehouseTransferActivity factory methods. Both use an
 * exhaustive when over the sealed variants, so a new variant needs a branch in each.
 */
package com.bririzo.merp.util

import android.content.Context
import android.content.Intent
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.WarehouseTransferActivity
import com.bririzo.merp.ui.warehouse.WarehouseTransferScreenArgs
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse

/**
 * Because the interface is sealed, both when expressions below cover the four variants without an
 * else branch; the members declared here are the ones every variant must supply.
 */
sealed interface StartTransferEvent {

    val picking: StockPicking
    val isLastLine: Boolean
    val todoQty: Int
    val doneQty: Int
    /**
     * Every variant defaults this to false, so the snackbar extra is true only when a caller sets
     * it explicitly.
     */
    val showUndoSnackbar: Boolean

    /**
     * Unlike PickingTransfer, completePackOperationIds has no default here. Its raw Long ids are
     * wrapped into ErpId only for the screen args, and the pack operation ids come from
     * packOperation.getPackOperationIdsOdoo11() rather than from a stored list.
     */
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
     * Represents a whole-picking transfer with no single pack operation; both mappers pass null as
     * packOperationId for it.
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


    /**
     * Carries a StockPackageLevel in place of pack operation ids and has no
     * completePackOperationIds, so neither mapper passes complete ids for this case.
     */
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
     * Has no warehouse and holds one ErpId rather than a PackOperation; createIntent therefore
     * calls the newInstance overload without a warehouse argument.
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

/**
 * transferStarted comes from the caller and is not stored in the event. Null id lists stay null
 * through the safe-call map; for example, completePackOperationIds of [5, 9] becomes [ErpId(5),
 * ErpId(9)]. Constructor parameters not named in a branch take the args class defaults, so
 * PackageLevelTransfer sets no pack operation ids at all.
 */
fun StartTransferEvent.toWarehouseTransferScreenArgs(transferStarted: Boolean): WarehouseTransferScreenArgs {
    return when (this) {
        is StartTransferEvent.PickingTransfer -> WarehouseTransferScreenArgs(
            stockPickingType = stockPickingType,
            picking = picking,
            packOperationId = null,
            completePackOperationIds = completePackOperationIds
                ?.map { operationId -> ErpId(operationId) },
            transferStarted = transferStarted,
            noteLayoutWasClosed = pickingNoteWasClosed,
            productInfoLayoutWasClosed = productInfoLayoutWasClosed,
            isLastLine = isLastLine,
            showUndoSnackbar = showUndoSnackbar,
            todoQty = todoQty,
            doneQty = doneQty
        )

        is StartTransferEvent.PackageLevelTransfer -> WarehouseTransferScreenArgs(
            stockPickingType = stockPickingType,
            picking = picking,
            packageLevel = packageLevel,
            transferStarted = transferStarted,
            noteLayoutWasClosed = pickingNoteWasClosed,
            productInfoLayoutWasClosed = productInfoLayoutWasClosed,
            isLastLine = isLastLine,
            todoQty = todoQty,
            doneQty = doneQty,
            showUndoSnackbar = showUndoSnackbar
        )

        is StartTransferEvent.PackOperationTransfer -> WarehouseTransferScreenArgs(
            stockPickingType = stockPickingType,
            picking = picking,
            todoQty = todoQty,
            doneQty = doneQty,
            completePackOperationIds = completePackOperationIds
                ?.map { operationId -> ErpId(operationId) },
            packOperationIds = packOperation.getPackOperationIdsOdoo11()
                ?.map { operationId -> ErpId(operationId) },
            noteLayoutWasClosed = pickingNoteWasClosed,
            productInfoLayoutWasClosed = productInfoLayoutWasClosed,
            isLastLine = isLastLine,
            showUndoSnackbar = showUndoSnackbar,
            transferStarted = transferStarted
        )

        is StartTransferEvent.PackOperationTransferOdoo10AndBelow -> WarehouseTransferScreenArgs(
            stockPickingType = stockPickingType,
            picking = picking,
            packOperationId = packOperationId,
            packOperationIds = listOf(packOperationId),
            todoQty = todoQty,
            doneQty = doneQty,
            noteLayoutWasClosed = pickingNoteWasClosed,
            productInfoLayoutWasClosed = productInfoLayoutWasClosed,
            isLastLine = isLastLine,
            showUndoSnackbar = showUndoSnackbar,
            transferStarted = transferStarted
        )
    }
}

/**
 * Every branch passes isSoloTransfer = false. Unlike the args mapper, the Intent does not receive
 * transferStarted, and the undo-snackbar flag is attached only after the factory call.
 */
fun StartTransferEvent.createIntent(context: Context): Intent {
    val intent: Intent = when (this) {
        is StartTransferEvent.PickingTransfer -> {
            // Here a null completePackOperationIds becomes an empty ArrayList, so a whole-picking
            // Intent always receives a list, while the PackOperationTransfer branch passes null
            // through.
            WarehouseTransferActivity.newInstance(
                context = context,
                warehouse = warehouse,
                stockPickingType = stockPickingType,
                picking = picking,
                packOperationId = null,
                isSoloTransfer = false,
                pickingNoteWasClosed = pickingNoteWasClosed,
                productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                isLastLine = isLastLine,
                completePackOperationIds = ArrayList(completePackOperationIds ?: listOf()),
                todoQty = todoQty,
                doneQty = doneQty
            )
        }

        is StartTransferEvent.PackageLevelTransfer -> {
            // Passes false for the batch, wave and cluster flags and a null waveId, so none of
            // those modes is requested for a package-level start.
            WarehouseTransferActivity.newInstance11(
                context = context,
                warehouse = warehouse,
                stockPickingType = stockPickingType,
                picking = picking,
                packageLevel = packageLevel,
                isSoloTransfer = false,
                batchPicking = false,
                isPickingWave = false,
                isClusterPicking = false,
                waveId = null,
                pickingNoteWasClosed = pickingNoteWasClosed,
                productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                isLastLine = isLastLine,
                todoQty = todoQty,
                doneQty = doneQty
            )
        }

        is StartTransferEvent.PackOperationTransfer -> {
            // completePackOperationIds stays null when there are no complete ids; only a present list is
            // copied into an ArrayList.
            WarehouseTransferActivity.newInstance11(
                context = context,
                warehouse = warehouse,
                stockPickingType = stockPickingType,
                picking = picking,
                packOperationIds = packOperation.getPackOperationIdsOdoo11(),
                completePackOperationIds = completePackOperationIds?.let { ArrayList(it) },
                isSoloTransfer = false,
                pickingNoteWasClosed = pickingNoteWasClosed,
                productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                isLastLine = isLastLine,
                todoQty = todoQty,
                doneQty = doneQty
            )
        }

        is StartTransferEvent.PackOperationTransferOdoo10AndBelow -> {
            // This variant passes a single packOperationId and no warehouse argument. In the screen
            // arguments the same id is also wrapped as a one-element packOperationIds list.
            WarehouseTransferActivity.newInstance(
                context = context,
                stockPickingType = stockPickingType,
                picking = picking,
                packOperationId = packOperationId,
                isSoloTransfer = false,
                pickingNoteWasClosed = pickingNoteWasClosed,
                productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                isLastLine = isLastLine,
                todoQty = todoQty,
                doneQty = doneQty
            )
        }
    }

    // None of the factory methods above takes showUndoSnackbar, so it is added as a separate extra
    // under a literal key; putExtra returns the same Intent, which is returned directly.
    return intent.putExtra(
        "WarehouseTransferActivity.EXTRA_SHOW_UNDO_SNACKBAR",
        showUndoSnackbar
    )
}
