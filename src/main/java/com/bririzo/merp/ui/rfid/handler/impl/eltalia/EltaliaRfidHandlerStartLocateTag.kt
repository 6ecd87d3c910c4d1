package com.bririzo.merp.ui.rfid.handler.impl.eltalia

/**
 * Applies [pattern] as the included EPC filter and arms the soft trigger; on success records the
 * filter on [handler] and marks it as scanning.
 */
internal suspend fun EltaliaRfidSdk.startLocateTag(
    pattern: EltaliaEpcFilterPattern,
    handler: EltaliaRfidHandler,
): Boolean {
    if (!setIncludedEpcFilter(pattern)) return false
    if (!setSoftScanTrigger(on = true)) {
        // Trigger arm failed -- roll back the filter.
        setIncludedEpcFilter(null)
        return false
    }
    // Handler state changes only after both SDK calls succeed; failures leave it untouched.
    handler.locateFilter = pattern
    handler.scanning = true
    return true
}
