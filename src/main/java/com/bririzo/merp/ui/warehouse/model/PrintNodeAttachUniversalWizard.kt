/*
 * Wraps an ERP record for the universal print wizard, holding the model name, field names and
 * print action name as constants.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

class PrintNodeAttachUniversalWizard(
    delegate: ErpRecord = ErpRecord()
) : ErpRecord(delegate) {

    companion object {
        const val MODEL = "printnode.attach.universal.wizard"

        const val FIELD_PRINTER_ID = "printer_id"

        const val FIELD_ATTACH_LINE_IDS = "attach_line_ids"

        const val FIELD_WITH_CUSTOM_QTY = "with_custom_qty"

        const val ACTION_DO_PRINT = "do_print"
    }
}
