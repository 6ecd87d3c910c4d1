/*
 * Converts return-picking data between forms. Stock return lines become UI ReturnPickingLine
 * items, and those lines become create operations for the server. A raw one-to-many value is
 * turned into an ErpRecord where possible.
 */
@file:JvmName("WOReturnUtilsKt")

package com.bririzo.merp.util

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.adapters.ReturnPickingLine
import com.bririzo.merp.ui.warehouse.model.StockReturnPickingLine

/**
 * A create operation yields its model. A list is read as a command whose third element is the
 * field map, so [0, 0, {"product_id": 7}] gives a record of that map. A shorter list, a non-map
 * third element, or any other input gives null.
 */
fun Any?.toErpRecord(): ErpRecord? {
    return when (this) {
        is OE2ManyCreateOperation -> this.model
        is List<*> -> {
            val map = this.getOrNull(2) as? Map<String, Any?>
            map?.let { ErpRecord(it) }
        }
        else -> null
    }
}

fun List<StockReturnPickingLine>.toReturnPickingLines(isV18AndHigher : Boolean) =
    this.map {
        val doneQty = if (isV18AndHigher) {
            it.moveQuantity
        } else {
            it.quantity
        }
        val unreservedQuantity = if (isV18AndHigher) {
            0f
        } else {
            it.quantity
        }
        ReturnPickingLine(
            productId = it.productId.key,
            name = it.productId.value,
            todoQuantity = doneQty,
            doneQuantity = unreservedQuantity,
            toRefund = it.isToRefund,
            moveId = it.moveId.key
        )
    }

/**
 * Each line becomes one create operation carrying product_id, quantity (taken from doneQuantity),
 * move_id and to_refund, in the input order.
 */
fun List<ReturnPickingLine>.toOE2ManyCreateOperation() =
    this.map {
        ErpRecord().apply {
            put("product_id", it.productId)
            put("quantity", it.doneQuantity)
            put("move_id", it.moveId)
            put("to_refund", it.toRefund)
        }
    }.map {
        OE2ManyCreateOperation(it)
    }
