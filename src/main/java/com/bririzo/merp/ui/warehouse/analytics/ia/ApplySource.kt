/*
 * Names how an apply was triggered, each paired with a lowercase wireName.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

enum class ApplySource(val wireName: String) {
    BUTTON_CLICK("button_click"),
    RFID_AUTO_APPLY("rfid_auto_apply")
}
