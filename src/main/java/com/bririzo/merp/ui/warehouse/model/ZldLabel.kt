/*
 * Builds a zld.label model over the given ErpRecord, empty by default; FIELDS lists its field
 * names and getModelId reads model_id as an ErpIdPair.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * Model of a `zld.label` record.
 */
class ZldLabel(record: ErpRecord = ErpRecord()) : ErpRecord(record) {

    fun getModelId(): ErpIdPair = getErpIdPair("model_id")

    companion object {
        const val MODEL = "zld.label"

        @JvmStatic
        val FIELDS = arrayOf(
            "id",
            "name",
            "model_id",
            "is_published"
        )

        // These match the model_id and is_published entries of FIELDS.
        const val MODEL_ID = "model_id"
        const val IS_PUBLISHED = "is_published"
    }
}
