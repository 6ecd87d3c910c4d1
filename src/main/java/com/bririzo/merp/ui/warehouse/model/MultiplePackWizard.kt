/*
 * Wraps an ErpRecord as a record of the multiple.pack.wizard model and names its fields and two
 * actions. getFields decides which field names to use: it prefers the list FieldsProvider holds
 * for MODEL and falls back to the built-in FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

class MultiplePackWizard(record: ErpRecord = ErpRecord()) : ErpRecord(record) {

    companion object {
        @Suppress("JvmField")
        @JvmField
        val FIELDS = arrayOf(
            "id",
            FIELD_QUANTITY_TOTAL,
            FIELD_NUMBER_OF_PACKAGES,
            FIELD_ITEMS_PER_PACKAGE,
            FIELD_HAS_CARRIER,
            FIELD_PACKAGE_TYPE_ID,
            FIELD_MOVE_LINE_ID
        )

        @JvmStatic
        fun getFields(): Array<String> {
            // When FieldsProvider reports MODEL but returns a null list, the result is an empty
            // array rather than FIELDS.
            return if (FieldsProvider.getInstance().isContains(MODEL)) {
                FieldsProvider.getInstance().getFields(MODEL) ?: emptyArray()
            } else {
                FIELDS
            }
        }

        @Suppress("JvmField")
        const val MODEL = "multiple.pack.wizard"

        const val FIELD_QUANTITY_TOTAL: String = "quantity_total"
        const val FIELD_NUMBER_OF_PACKAGES: String = "number_of_packages"
        const val FIELD_ITEMS_PER_PACKAGE: String = "items_per_package"
        const val FIELD_HAS_CARRIER: String = "has_carrier"
        const val FIELD_PACKAGE_TYPE_ID: String = "package_type_id"
        const val FIELD_MOVE_LINE_ID: String = "move_line_id"

        /**
         * The two action names are plain strings kept beside the field names.
         */
        const val ACTION_OPEN_WIZARD: String = "action_open_multiple_pack_wizard"
        const val ACTION_PACK: String = "action_pack"
    }
}
