/*
 * Builds the checkable list of tag rows to write, with one row per RFID item state, in the item
 * map's iteration order.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.CheckedData
import com.bririzo.merp.ui.warehouse.model.RfidTagItemState
import com.bririzo.merp.ui.warehouse.model.WriteRfidTagItem

internal class CheckedRfidTagItemStatesCombiner {
    /**
     * A key missing from checked gives an unchecked row, and a missing or null marked entry gives
     * a null newSerial.
     */
    suspend operator fun invoke(
        rfItems: Map<String, RfidTagItemState>,
        checked: Set<String>,
        markedTagsMap: Map<String, String>?
    ): List<CheckedData<WriteRfidTagItem>> = rfItems.map { (k, v) ->
        CheckedData(data = WriteRfidTagItem(rfidTagItemState = v, newSerial = markedTagsMap?.get(k)),
            checked = k in checked)
    }
}
