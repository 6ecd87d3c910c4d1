/*
 * Holds the extras parsed from one tag-data broadcast as an immutable value.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

data class EltaliaRfidEvent(
    val dataType: Int,
    val response: Int,
    val epc: String?,
    val pc: String?,
    val readData: String?,
    val rssi: Int?,
)
