package com.bririzo.merp.ui.warehouse.analytics

/** How a scan reached the app. */
enum class ScanInput(val wireName: String) {
    /**
     * wireName is the reported string; keep it fixed if constants are renamed.
     */
    HID("hid"),
    CAMERA("camera"),
    RFID("rfid")
}
