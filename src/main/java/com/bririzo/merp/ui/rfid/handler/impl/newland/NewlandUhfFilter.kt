/*
 * Manages the single EPC tag filter on a UHF manager and caches which EPC is installed, so
 * repeated requests skip the reader. setFilter and clear change the cache only when the reader
 * answers OK_ERR. withFilter installs a temporary filter around an action and afterwards puts back
 * the previous filter, or clears it. All three share one lock, and because the monitor is
 * reentrant, withFilter can call the other two while holding it.
 */
package com.bririzo.merp.ui.rfid.handler.impl.newland

import com.elmeno.uhf.lib.UHFManager
import com.elmeno.uhf.lib.UHFReader.BANK_TYPE
import com.elmeno.uhf.lib.UHFReader.READER_STATE
import org.json.JSONObject

class NewlandUhfFilter(
    private val uhfManager: UHFManager,
) {
    private var epcFilter: String? = null
    private val lock = Any()

    fun setFilter(epc: String): Boolean {
        synchronized(lock) {
            if (!uhfManager.isPowerOn) return false
            // The same EPC returns true without contacting the reader.
            if (epc == epcFilter) return true
            val filterData = JSONObject()
            filterData.put("bank", BANK_TYPE.EPC.value())
            filterData.put("startaddr", EPC_DATA_BIT_OFFSET)
            filterData.put("fdata", epc)
            filterData.put("isInvert", 0)
            val result = uhfManager.setParam(
                "TAG_FILTER", "PARAM_TAG_FILTER", filterData.toString(),
            )
            return if (result == READER_STATE.OK_ERR) {
                epcFilter = epc
                true
            } else {
                false
            }
        }
    }

    fun clear(): Boolean {
        synchronized(lock) {
            if (!uhfManager.isPowerOn) return false
            if (epcFilter == null) return true
            val result = uhfManager.setParam(
                "TAG_FILTER", "PARAM_CLEAR", "1",
            )
            return if (result == READER_STATE.OK_ERR) {
                epcFilter = null
                true
            } else {
                false
            }
        }
    }

    fun <T> withFilter(epc: String, action: () -> T): T? {
        synchronized(lock) {
            if (!uhfManager.isPowerOn) return null
            val lastFilter = epcFilter
            if (lastFilter != epc && !setFilter(epc)) return null
            try {
                return action()
            } finally {
                // The previous filter is restored even when the action throws, and the result of
                // that restore is not checked.
                if (lastFilter != epc) {
                    if (lastFilter != null) setFilter(lastFilter) else clear()
                }
            }
        }
    }
}
