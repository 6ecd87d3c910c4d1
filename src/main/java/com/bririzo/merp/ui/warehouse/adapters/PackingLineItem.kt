/*
 * Models the rows of a packing list: title rows that wrap a PackingItem, and card rows that wrap a
 * PackOperation with the scanned quantity, the done quantity known to the ERP and the quantity to
 * do. A card reports a pending update while the scanned and ERP quantities differ.
 * getOperationsToSendToOdoo turns that difference into UpdateOperationsData through the
 * setDoneLines, setExtraItems, undoneAllLines and undonePartial helpers. incrementedBy and fits
 * check a scan against the to-do quantity after scaling both sides to three decimals.
 */
package com.bririzo.merp.ui.warehouse.adapters

import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.util.UpdateOperationsData
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.setDoneLines
import com.bririzo.merp.util.setExtraItems
import com.bririzo.merp.util.undoneAllLines
import com.bririzo.merp.util.undonePartial

sealed interface PackingLineItem {
    /**
     * If there any updates for this item, waiting to be synced with ERP.
     */
    val updatePending: Boolean
        get() = false

    val isGroup: Boolean
        get() = false

    fun hasPackage(): Boolean

    fun isDone(): Boolean

    data class PackingLineTitle(
        val packingItem: PackingLineRecyclerAdapter.PackingItem,
    ) : PackingLineItem {
        /**
         * A title row is done, and has a package, exactly when its item is a package.
         */
        override fun isDone() = packingItem.isPackage

        override fun hasPackage() = packingItem.isPackage
    }

    data class PackingLineCard
        @JvmOverloads
        constructor(
            val id: Long?,
            val packOperation: PackOperation,
            val scannedDoneQty: Float?,
            val doneQtyOdoo: Float?,
            val todoQty: Float?,
        ) : PackingLineItem {
            // These constructors take the id from the operation and leave the scanned and ERP
            // quantities null, so such a card sends an empty update until a copy with those
            // quantities set replaces it.
            constructor(packOperation: PackOperation) : this(
                packOperation.id.longValue(),
                packOperation,
                null,
                null,
                null,
            )

            constructor(packOperation: PackOperation, todoQty: Float?) : this(
                packOperation.id.longValue(),
                packOperation,
                null,
                null,
                todoQty,
            )

            // Uses exact float equality, and two nulls also count as done.
            override fun isDone() = scannedDoneQty == todoQty

            fun incrementedBy(qty: Float): Float = ValueHelper.scale((scannedDoneQty ?: 0f) + qty, 3)

            // A null to-do counts as 0; with 4 scanned and 5 to do, fits(1) gives 5 <= 5, true,
            // and fits(2) gives 6 <= 5, false.
            fun fits(qty: Float): Boolean = incrementedBy(qty) <= ValueHelper.scale((todoQty ?: 0f), 3)

            override fun hasPackage(): Boolean = packOperation.destinationPackage != null

            override val isGroup: Boolean
                get() = packOperation.isGroup

            // Also true when exactly one of the two quantities is null.
            override val updatePending: Boolean get() = doneQtyOdoo != scannedDoneQty

            // With any of the three quantities null, nothing is sent.
            fun getOperationsToSendToOdoo(): UpdateOperationsData =
                if (scannedDoneQty == null || todoQty == null || doneQtyOdoo == null) {
                    UpdateOperationsData()
                } else {
                    // Branch order matters: with demand 5 and ERP 2, scanned 5 marks the full 5
                    // done and scanned 7 adds 2 extra, before any comparison with the ERP
                    // quantity.
                    when {
                        scannedDoneQty ==
                            packOperation.initialDemandOfMove ->
                            setDoneLines(packOperation, packOperation.initialDemandOfMove)
                        scannedDoneQty > packOperation.initialDemandOfMove ->
                            setExtraItems(packOperation, scannedDoneQty - packOperation.initialDemandOfMove)
                        // With ERP 3, scanned 0 undoes every line; when both quantities are 0, the
                        // else branch sends nothing.
                        scannedDoneQty == 0f && doneQtyOdoo > 0f ->
                            undoneAllLines(packOperation)
                        // With ERP 3 and scanned 1, undonePartial receives the target 1, not the
                        // difference 2.
                        scannedDoneQty < doneQtyOdoo ->
                            undonePartial(
                                packOperation,
                                scannedDoneQty,
                            )
                        // Unlike undonePartial, this branch passes the difference: ERP 2 and
                        // scanned 4 mark 2 more done.
                        scannedDoneQty > doneQtyOdoo ->
                            setDoneLines(
                                packOperation,
                                scannedDoneQty - doneQtyOdoo,
                            )
                        else -> UpdateOperationsData()
                    }
                }

            companion object {
                private const val QTY_SCALE = 3
            }
        }
}
