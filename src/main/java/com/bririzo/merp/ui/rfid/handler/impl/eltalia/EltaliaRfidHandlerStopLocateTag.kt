/*
 * Disarms the trigger and clears the EPC filter even if disarming fails; returns only the trigger
 * result.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

internal suspend fun EltaliaRfidSdk.stopLocateTag(): Boolean {
    val ok = setSoftScanTrigger(on = false)
    setIncludedEpcFilter(null)
    return ok
}
