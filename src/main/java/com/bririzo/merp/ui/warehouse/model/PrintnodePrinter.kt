/*
 * Wraps an ERP record for a printer and names its model.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

class PrintnodePrinter(
    delegate: ErpRecord
) : ErpRecord(delegate) {
    companion object {
        const val MODEL = "printnode.printer"
    }
}
