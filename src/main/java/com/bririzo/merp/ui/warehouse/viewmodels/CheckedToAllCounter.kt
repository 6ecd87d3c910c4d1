/*
 * Counts the checked RFID items against the total number of loaded items.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.RfidTagItemState

internal class CheckedToAllCounter {
    suspend operator fun invoke(
        checked: Set<String>,
        rfItems: Map<String, RfidTagItemState>
    ): Pair<Int, Int> {
        // Checked keys with no matching item are ignored, so the first count never exceeds the
        // second.
        val checkedCount = checked.count { it in rfItems.keys }
        return Pair(first = checkedCount, second = rfItems.size)
    }
}
