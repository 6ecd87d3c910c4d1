/*
 * Wraps an ERP record for a workstation, exposing the printer reference read from its printer_id
 * field.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord

class PrintnodeWorkstation(
    delegate: ErpRecord
) : ErpRecord(delegate) {
    companion object {
        const val MODEL = "printnode.workstation"

        const val FIELD_PRINTER_ID = "printer_id"
    }

    val printerId: ErpIdPair
        get() = getErpIdPair(FIELD_PRINTER_ID)
}
