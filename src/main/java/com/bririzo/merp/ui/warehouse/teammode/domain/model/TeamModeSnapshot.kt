package com.bririzo.merp.ui.warehouse.teammode.domain.model

/**
 * Snapshot of a Team Mode session's status, participants and lines.
 */
data class TeamModeSnapshot(
    val status: TeamModeSessionStatus,
    val participants: List<Participant>,
    val lines: List<TeamModeLine>,
    val asOfNotificationId: Long? = null
)
