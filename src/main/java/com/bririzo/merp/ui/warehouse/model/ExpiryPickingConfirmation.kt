/*
 * Wraps a generic ErpRecord as the expiry picking confirmation model and declares the field names
 * used to read it.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

/**
 * With no argument, the default builds the wrapper from an empty ErpRecord.
 */
class ExpiryPickingConfirmation(record: ErpRecord = ErpRecord()): ErpRecord(record) {

    companion object {
        const val MODEL = "expiry.picking.confirmation"

        const val FIELD_LOT_IDS = "lot_ids"

        const val FIELD_PRODUCTION_IDS = "production_ids"

        const val FIELD_WORKORDER_ID = "workorder_id"

        const val FIELD_PICKING_IDS = "picking_ids"

        const val FIELD_DESCRIPTION = "description"

        const val FIELD_SHOW_LOTS = "show_lots"

        @JvmField
        val FIELDS = arrayOf("id", FIELD_LOT_IDS, FIELD_PRODUCTION_IDS, FIELD_WORKORDER_ID, FIELD_PICKING_IDS, FIELD_DESCRIPTION, FIELD_SHOW_LOTS)

        /**
         * Field names registered for MODEL in FieldsProvider take priority. A registered model
         * with null fields gives an empty array. An unregistered model falls back to FIELDS.
         */
        @JvmStatic
        fun getFields() : Array<String> {
            return if (FieldsProvider.getInstance().isContains(MODEL)) FieldsProvider.getInstance().getFields(MODEL) ?: emptyArray() else FIELDS
        }
    }

}
