/*
 * Decides whether serial-number tracking applies to a warehouse line and whether more serials are
 * still expected for it.
 */
@file:JvmName("WarehouseTransferUtilsKt")

package com.bririzo.merp.util

import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove

fun StockMove.isStockMoveSerial(): Boolean {
    return this.productTracking == "serial"
}

/**
 * Returns false whenever the tracking option is off; otherwise true if any non-null source marks
 * serial tracking, checked as pack operation, stock move, then product variant.
 */
fun isSerialTracking(
    packOperation: PackOperation?,
    productVariant: ProductVariant?,
    stockMove: StockMove?,
    isTrackingOptionsEnable: Boolean
): Boolean = isTrackingOptionsEnable && (
    (packOperation != null && packOperation.isSerialTracking)
            || (stockMove != null && stockMove.isStockMoveSerial())
            || (productVariant != null && productVariant.isSerialTracking)
    )

/**
 * Example: 2 processed against demand 3.0 gives true and against 2.0 gives false; disallowed
 * serial creation or a demand of 0 or below always gives false.
 */
fun isWaitingForMoreSerials(
    processedSerials: Int,
    demandQty: Float,
    allowedCreatingNewSerial: Boolean
): Boolean {
    if (allowedCreatingNewSerial.not()) {
        return false
    }
    if (demandQty <= 0) {
        return false
    }
    return processedSerials < demandQty
}
