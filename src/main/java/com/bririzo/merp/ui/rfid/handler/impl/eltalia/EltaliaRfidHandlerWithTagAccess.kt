package com.bririzo.merp.ui.rfid.handler.impl.eltalia

/**
 * Each call builds a new EltaliaTagAccess over the given EPC and password bytes.
 */
internal suspend fun <T> EltaliaRfidSdk.withTagAccess(
    epcBytes: ByteArray,
    passwordBytes: ByteArray,
    action: suspend EltaliaRfidHandler.EltaliaTagAccess.() -> T,
): T {
    val tagAccess = EltaliaRfidHandler.EltaliaTagAccess(this, epcBytes, passwordBytes)
    return tagAccess.action()
}
