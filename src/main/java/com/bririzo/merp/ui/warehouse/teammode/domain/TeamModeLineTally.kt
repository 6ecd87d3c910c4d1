package com.bririzo.merp.ui.warehouse.teammode.domain

/** Quantity tally for one move line in a session: my share, the team total, and the demand. */
data class TeamModeLineTally(
    val myQty: Double = 0.0,
    val totalQty: Double = 0.0,
    val demand: Double = 0.0,
)
