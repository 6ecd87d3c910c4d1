package com.bririzo.merp.ui.warehouse.teammode.domain

/**
 * A move line another device wrote during a session, delivered to the open screen.
 */
data class ForeignLineChange(
    val moveId: Long,
    /** The line's remaining quantity, if known. */
    val remaining: Double?,
    /** The user driving the originating device, if known. */
    val userName: String? = null,
)
