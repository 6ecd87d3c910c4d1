/*
 * Wraps an ERP record of the multiple.pack.package.details.wizard model, names its package fields
 * and two action names, and picks which field names to request: the FieldsProvider list when the
 * provider holds this model, otherwise the built-in FIELDS array.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

class MultiplePackPackageDetailsWizard(record: ErpRecord = ErpRecord()) : ErpRecord(record) {
      companion object {
        const val MODEL =  "multiple.pack.package.details.wizard"
        const val FIELD_PACKAGE_ID =  "package_id"
        const val FIELD_PACKAGE_NAME =  "package_name"
        const val FIELD_PACKAGE_TYPE =  "package_type_id"
        const val FIELD_SHIPPING_WEIGHT =  "shipping_weight"
        const val FIELD_WEIGHT_UOM_NAME =  "weight_uom_name"
        @JvmField
        val FIELDS =  arrayOf(
            "id",
            FIELD_PACKAGE_ID,
            FIELD_PACKAGE_NAME,
            FIELD_PACKAGE_TYPE,
            FIELD_SHIPPING_WEIGHT,
            FIELD_WEIGHT_UOM_NAME,
        )
        const val ACTION_NEXT =  "action_next"
        const val ACTION_FINISH =  "action_finish"

        @JvmStatic
        fun getFields(): Array<String> {
            return if (FieldsProvider.getInstance().isContains(MODEL)) {
                // When the provider reports the model but returns null, the result is an empty
                // array, not FIELDS.
                FieldsProvider.getInstance().getFields(MODEL) ?: emptyArray()
            } else {
                FIELDS
            }
        }
    }
}
