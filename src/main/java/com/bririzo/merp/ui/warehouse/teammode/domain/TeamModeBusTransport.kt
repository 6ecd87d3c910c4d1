package com.bririzo.merp.ui.warehouse.teammode.domain

import kotlinx.coroutines.flow.SharedFlow

/**
 * Low-level event transport: the live connection to one bus channel.
 */
interface TeamModeBusTransport {
    /** Every envelope delivered on the connected channel. */
    val envelopes: SharedFlow<BusEnvelope>

    /** Transport-health events — see [TeamModeTransportEvent]. */
    val transportEvents: SharedFlow<TeamModeTransportEvent>

    /** Start (or switch to) draining [channel]. */
    fun connect(channel: String)

    /** Stop draining and release the connection. */
    fun disconnect()
}
