package com.bririzo.merp.ui.warehouse.teammode.data

/** Move id, device id and quantity of a line. */
internal data class LineRef(val moveId: Long, val deviceId: String, val qty: Double)
