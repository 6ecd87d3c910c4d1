/*
 * Wraps a generic record as one return line, reading its product, move, quantities and refund flag
 * through typed getters. The fields to request come from the shared provider, or from the built-in
 * list when the model is not registered.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

class StockReturnPickingLine : ErpRecord {
    companion object {
        const val FIELD_PRODUCT_ID = "product_id"
        const val FIELD_UOM_ID = "uom_id"
        const val FIELD_QUANTITY = "quantity"
        const val FIELD_MOVE_QUANTITY = "move_quantity"
        const val FIELD_MOVE_ID = "move_id"
        const val TO_REFUND = "to_refund"
        const val MODEL = "stock.return.picking.line"
        @JvmStatic
        val FIELDS = arrayOf("id", FIELD_PRODUCT_ID, FIELD_QUANTITY, FIELD_UOM_ID, FIELD_MOVE_ID, TO_REFUND, FIELD_MOVE_QUANTITY)

        @JvmStatic
        fun getFields(): Array<String> {
            return if (FieldsProvider.getInstance().isContains(MODEL)) {
                // A registered model without a field array yields an empty array, not the
                // defaults.
                FieldsProvider.getInstance().getFields(MODEL) ?: emptyArray()
            } else FIELDS
        }
    }

    val productId: ErpIdPair
        get() = getErpIdPair(FIELD_PRODUCT_ID)

    /**
     * Both quantities are read from the record on every access, with no caching.
     */
    val quantity: Float
        get() = getFloatValue(FIELD_QUANTITY)

    val moveId: ErpIdPair
        get() = getErpIdPair(FIELD_MOVE_ID)

    val isToRefund:Boolean
        get() = getBooleanValue(TO_REFUND)

    val moveQuantity:Float
        get() = getFloatValue(FIELD_MOVE_QUANTITY)

    constructor() : this(ErpRecord())
    constructor(record: ErpRecord) : super(record)
}
