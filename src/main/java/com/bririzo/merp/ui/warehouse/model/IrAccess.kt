/*
 * Views a generic record as an access rule, exposing its model id and read flag through ErpRecord
 * accessors.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

class IrAccess(record: ErpRecord) : ErpRecord(record) {

    /**
     * This is a custom getter, so the id is read from the model_id pair on every access rather
     * than stored.
     */
    val modelId get() = getIdFromIdPair(FIELD_MODEL_ID)

    fun hasReadAccess() = getBooleanValue(FIELD_FOR_READ)

    companion object {
        const val MODEL = "ir.access"

        const val FIELD_MODEL_ID = "model_id"
        const val FIELD_GROUP_ID = "group_id"
        const val FIELD_OPERATION = "operation"
        const val FIELD_FOR_READ = "for_read"

        const val OPERATION_READ = "r"

        @JvmField
        val FIELDS = arrayOf(
            "id",
            "name",
            FIELD_MODEL_ID,
            FIELD_GROUP_ID,
            FIELD_FOR_READ
        )
    }
}
