package com.bririzo.merp.ui.warehouse.teammode.domain

import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeTarget

/**
 * Domain-level session-end payload forwarded to UI / handler. Carries [reason], optional
 * [initiatorName] and optional [target].
 */
data class TeamModeSessionEnd(
    val sessionId: Long,
    val reason: TeamModeSessionEndReason,
    val initiatorName: String? = null,
    val target: TeamModeTarget? = null,
)
