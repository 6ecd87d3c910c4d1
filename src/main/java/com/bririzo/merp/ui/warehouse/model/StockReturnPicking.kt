/*
 * Wraps a generic record as the return-picking wizard, exposing its locations and return lines as
 * typed values. The lines are rebuilt as a new list from the raw relation value on every read. The
 * companion chooses the create-returns action name by server version and resolves the fields to
 * request through the shared provider, with the built-in list as the fallback.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.toErpRecord

class StockReturnPicking : ErpRecord {

    val originalLocation: ErpIdPair?
        get() = getErpIdPair(FIELD_ORIGINAL_LOCATION_ID)

    val subContractLocation: ErpId?
        get() = getErpIdValue(FIELD_SUBCONTRACT_LOCATION_ID)

    /**
     * A missing or non-list value gives an empty list, and entries that toErpRecord turns into
     * null are dropped; for example, three entries with one that cannot be converted give two
     * lines.
     */
    val moves: List<StockReturnPickingLine>
        get() = (get(FIELD_MOVES) as? List<*>)
            .orEmpty()
            .mapNotNull { it.toErpRecord() }
            .map { StockReturnPickingLine(it) }

    companion object {
        const val FIELD_PARENT_LOCATION = "parent_location_id"
        const val FIELD_ORIGINAL_LOCATION_ID = "original_location_id"
        const val FIELD_SUBCONTRACT_LOCATION_ID = "subcontract_location_id"
        const val FIELD_RETURN_LOCATION = "location_id"
        const val FIELD_PICKING = "picking_id"
        const val FIELD_MOVES = "product_return_moves"
        const val MODEL = "stock.return.picking"
        const val ACTION_CREATE_RETURNS = "create_returns"
        const val ACTION_CREATE_RETURNS_V18 = "action_create_returns"
        const val ACTION_CREATE_RETURNS_ALL = "action_create_returns_all"
        const val ACTION_RETURN_FOR_EXCHANGE = "action_create_exchanges"
        @JvmField
        val FIELDS = arrayOf(
            "id",
            FIELD_PARENT_LOCATION,
            FIELD_ORIGINAL_LOCATION_ID,
            FIELD_SUBCONTRACT_LOCATION_ID,
            FIELD_RETURN_LOCATION,
            FIELD_PICKING,
            FIELD_MOVES
        )

        fun getActionReturns(versionProvider: OdooVersionProvider): String {
            // Servers at version 18 or higher get the renamed action; older ones get the plain
            // name.
            return if (versionProvider.isV18andHigher) ACTION_CREATE_RETURNS_V18 else ACTION_CREATE_RETURNS
        }

        /**
         * @return fields registered in [FieldsProvider] for the model, otherwise the default ones
         */
        @JvmStatic
        fun getFields(): Array<String> {
            return if (FieldsProvider.getInstance().isContains(MODEL)) {
                // A registered model that has no field array requests no fields, not the defaults.
                FieldsProvider.getInstance().getFields(MODEL) ?: emptyArray()
            } else {
                FIELDS
            }
        }
    }

    constructor() : this(ErpRecord())
    constructor(record: ErpRecord) : super(record)
}
