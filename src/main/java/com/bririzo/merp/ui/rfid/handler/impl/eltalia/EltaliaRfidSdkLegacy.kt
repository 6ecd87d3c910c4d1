package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import kotlin.time.Duration.Companion.seconds

/**
 * Internal, so visible only within this module.
 */
internal val DEFAULT_READ_TIMEOUT = 5.seconds
