package com.bririzo.merp.ui.warehouse.teammode.state

import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeConnectionStatus
import com.bririzo.merp.ui.warehouse.teammode.domain.model.Participant
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeRole

/**
 * One participant's view of a Team Mode session.
 */
data class TeamModeSessionState(
    val sessionId: Long,
    val mode: SessionMode,
    val role: TeamModeRole = TeamModeRole.PARTICIPANT,
    val initiator: Participant? = null,
    val participants: List<Participant> = emptyList(),
    val lineProgress: Map<Long, TeamModeLineProgress> = emptyMap(),
    val presence: Map<Long, String> = emptyMap(),
    val connectionState: TeamModeConnectionStatus = TeamModeConnectionStatus.Idle,
    val isLoading: Boolean = false,
    val error: TeamModeSessionError? = null,
)
