/*
 * Wraps a generic record as the stock quant relocation wizard, naming its fields, model and
 * relocate action. It also resolves which fields to request: those registered for the model in the
 * shared field provider, or else the built-in list.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

class StockQuantRelocate : ErpRecord {
    companion object {
        const val FIELD_DEST_LOCATION = "dest_location_id"
        const val FIELD_DEST_PACKAGE = "dest_package_id"
        const val FIELD_MESSAGE = "message"
        const val FIELD_QUANT_IDS = "quant_ids"
        const val MODEL = "stock.quant.relocate"
        const val ACTION_RELOCATE_QUANTS = "action_relocate_quants"
        @JvmField
        val FIELDS = arrayOf("id", FIELD_DEST_LOCATION, FIELD_DEST_PACKAGE, FIELD_MESSAGE, FIELD_QUANT_IDS)

        /**
         * @return fields registered in [FieldsProvider] for the model, otherwise the default ones
         */
        @JvmStatic
        fun getFields(): Array<String> {
            val fieldsProvider = FieldsProvider.getInstance()
            return if (fieldsProvider.isContains(MODEL)) {
                // Assumes the provider returns an array once it reports the model; a null here
                // throws NullPointerException rather than falling back to the defaults.
                fieldsProvider.getFields(MODEL)!!
            } else {
                FIELDS
            }
        }
    }

    constructor() : this(ErpRecord())
    constructor(record: ErpRecord) : super(record)
}
