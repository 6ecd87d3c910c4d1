package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import kotlinx.coroutines.flow.SharedFlow

/**
 * A EltaLia RFID session.
 *
 * Exposes the device [handle] plus a [SharedFlow] of [EltaliaRfidEvent]s.
 */
interface EltaliaRfidSession {
    val handle: EltaliaRfidDeviceHandle
    /**
     * A SharedFlow lets any number of collectors observe the same events.
     */
    val events: SharedFlow<EltaliaRfidEvent>
}
