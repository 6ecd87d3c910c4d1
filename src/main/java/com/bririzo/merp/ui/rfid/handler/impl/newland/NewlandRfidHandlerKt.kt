@file:JvmName("NewlandRfidHandlerKt")

package com.bririzo.merp.ui.rfid.handler.impl.newland

import com.bririzo.merp.ui.rfid.handler.RssiScale

/** Based on the raw RSSI range being from -81dBm to -25dBm */
internal val NEWLAND_RSSI = RssiScale(min = -81, max = -25)

/**
 * Counts retries after the first attempt, so writes happen up to 4 times.
 */
internal const val NEWLAND_WRITE_TAG_MAX_RETRIES = 3
internal const val NEWLAND_TRIGGER_KEY_CODE =  243
internal const val HEX_RADIX = 16
internal const val TAG = "NewlandRfidHandler"
