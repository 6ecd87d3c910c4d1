package com.bririzo.merp.ui.warehouse.teammode.domain

import com.google.gson.JsonObject

/**
 * One message arriving on whichever channel a [TeamModeBusTransport] is connected to — the
 * raw event as delivered by the transport.
 */
data class BusEnvelope(
    /** The message id. */
    val id: Long,
    val channel: String,
    val type: String,
    val payload: JsonObject,
)
