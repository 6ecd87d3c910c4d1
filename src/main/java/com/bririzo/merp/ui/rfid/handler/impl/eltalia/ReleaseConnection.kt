package com.bririzo.merp.ui.rfid.handler.impl.eltalia

/**
 * Ordered teardown: idle the device, then release the connection.
 */
internal class ReleaseConnection(
    private val handle: EltaliaRfidDeviceHandle,
    private val handler: EltaliaRfidHandler,
) {
    suspend fun run() {
        // If idle() throws, release() is not reached.
        handle.idle()
        handler.connection.release()
    }
}
