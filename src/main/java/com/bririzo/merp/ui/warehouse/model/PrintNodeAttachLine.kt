/*
 * Wraps an ERP record for a print attachment line, reading its MIME type and attachment reference
 * by field name.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord

class PrintNodeAttachLine(
    delegate: ErpRecord = ErpRecord()
) : ErpRecord(delegate) {

    companion object {
        const val MODEL = "printnode.attach.line"

        const val FIELD_MIMETYPE = "mimetype"
        const val FIELD_ATTACHMENT_ID = "attachment_id"
        const val FIELD_QUANTITY = "quantity"

        @JvmField
        val FIELDS = arrayOf("id", "name", FIELD_MIMETYPE, FIELD_ATTACHMENT_ID)
    }

    val mimeType: String
        get() = getStringValue(FIELD_MIMETYPE)

    val attachmentId: ErpIdPair
        get() = getErpIdPair(FIELD_ATTACHMENT_ID)
}
