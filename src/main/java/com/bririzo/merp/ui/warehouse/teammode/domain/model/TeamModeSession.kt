/*
 * Holds one Team Mode session and derives the initiator and a device's role from its participant
 * list.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.model

/**
 * Domain model of a Team Mode session.
 */
data class TeamModeSession(
    val sessionId: Long,
    val mode: SessionMode,
    val role: TeamModeRole,
    val target: TeamModeTarget,
    val state: TeamModeSessionStatus,
    val channel: String,
    val participants: List<Participant>,
    val lines: List<TeamModeLine> = emptyList()
) {
    /**
     * Returns INITIATOR only when a participant with this deviceId is flagged as initiator;
     * unknown devices count as PARTICIPANT.
     */
    fun roleFor(deviceId: String): TeamModeRole {
        return participants.firstOrNull { it.deviceId == deviceId && it.isInitiator }
            ?.let { TeamModeRole.INITIATOR }
            ?: TeamModeRole.PARTICIPANT
    }

    val initiator: Participant?
        get() = participants.firstOrNull { it.isInitiator }
}
