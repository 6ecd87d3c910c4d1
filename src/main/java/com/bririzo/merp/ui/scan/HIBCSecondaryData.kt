/*
 * Holds lot, serial, expiry and quantity read from HIBC secondary data; any of them may be null.
 */
package com.bririzo.merp.ui.scan

import java.time.LocalDateTime

data class HIBCSecondaryData(
    val lot: String?,
    val serialNumber: String?,
    val expirationDate: LocalDateTime?,
    val quantity: Float?
)
