package com.bririzo.merp.ui.rfid.handler

/**
 * Linearly maps raw RSSI onto a 0–100 percent range: [min] is 0% and [max] is 100%.
 */
class RssiScale(private val min: Int, private val max: Int) {

    init {
        // Also rules out division by zero in toPercent.
        require(max > min) { "max ($max) must be greater than min ($min)" }
    }

    fun toPercent(rssi: Int): Int {
        val clamped = rssi.coerceIn(min, max)
        // E.g. min -80, max -30, rssi -55: 25*100/50 = 50.
        return (clamped - min) * 100 / (max - min)
    }
}
