/*
 * Wraps an ErpRecord of the pallet.transfer model. It exposes the source location, destination
 * location, pallet and pallet name as typed getters over the record's field values. getFields
 * chooses which field names to use, preferring FieldsProvider's list for MODEL over the default
 * FIELDS.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

class PalletTransfer(record: ErpRecord) : ErpRecord(record) {

    companion object {
        @Suppress("JvmField")
        @JvmField
        val FIELDS = arrayOf(
            "id",
            "name",
            FIELD_SOURCE_LOCATION,
            FIELD_DESTINATION_LOCATION,
            FIELD_PALLET,
            FIELD_PALLET_NAME
        )

        @JvmStatic
        fun getFields(): Array<String> {
            val fields = FieldsProvider.getInstance()
            return if (fields.isContains(MODEL)) {
                // Unlike MultiplePackWizard, a null list here throws a NullPointerException
                // through !! after isContains has reported the model.
                fields.getFields(MODEL)!!
            } else {
                FIELDS
            }
        }

        const val MODEL = "pallet.transfer"
        const val FIELD_SOURCE_LOCATION = "source_location_id"
        const val FIELD_DESTINATION_LOCATION = "destination_location_id"
        const val FIELD_PALLET = "pallet_id"
        const val FIELD_PALLET_NAME = "pallet_name"
    }

    /**
     * These getters have no backing field, so each access reads the record's value again.
     */
    val sourceLocation: ErpIdPair?
        get() = getErpIdPair(FIELD_SOURCE_LOCATION)

    val destinationLocation: ErpIdPair?
        get() = getErpIdPair(FIELD_DESTINATION_LOCATION)

    val pallet: ErpIdPair?
        get() = getErpIdPair(FIELD_PALLET)

    val palletName: String?
        get() = getStringValue(FIELD_PALLET_NAME)
}
