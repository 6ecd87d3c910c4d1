package com.bririzo.merp.ui.warehouse.teammode.state

import com.bririzo.merp.ui.warehouse.teammode.domain.model.LineContribution

/** Per-line progress of a stock move in a team mode session. */
data class TeamModeLineProgress(
    val moveId: Long,
    val productId: Long,
    val demand: Double,
    val qtyDone: Double,
    val remaining: Double,
    val productName: String? = null,
    val contributions: List<LineContribution> = emptyList(),
)
