/*
 * Serializable record of one read RFID tag; @JvmOverloads lets Java callers omit rssi and pc.
 */
package com.bririzo.merp.util

import java.io.Serializable

data class RfidTagData @JvmOverloads constructor(
    val tag: String,
    val sgtin: Sgtin?,
    /** Signal strength (RSSI). */
    val rssi: Short = 0,
    val pc: String? = null
) : Serializable
