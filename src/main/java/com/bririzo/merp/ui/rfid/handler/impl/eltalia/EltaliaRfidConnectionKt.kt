package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private const val TAG = "EltaliaRfidConnection"

// Default idle timeout for the RFID connection.
internal val DEFAULT_IDLE_TIMEOUT: Duration = 30.toDuration(DurationUnit.SECONDS)
