package com.bririzo.merp.ui.warehouse.teammode.domain

import com.bririzo.merp.ui.warehouse.teammode.domain.model.Participant
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeRole
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSnapshot
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeTarget

/**
 * This device's standing in a Team Mode session: the seat, its role (initiator vs
 * participant), and who invited the team.
 */
data class TeamModeMembership(
    val sessionId: Long,
    val channel: String,
    val mode: SessionMode,
    val role: TeamModeRole,
    val initiatorName: String?,
    val target: TeamModeTarget? = null,
) {
    val isInitiator: Boolean
        get() = role == TeamModeRole.INITIATOR

    /**
     * This membership with a null initiator name and target back-filled from [previous] when both
     * describe the SAME session; a different session leaves this membership unchanged.
     */
    fun mergedWith(previous: TeamModeMembership?): TeamModeMembership =
        if (previous != null && previous.sessionId == sessionId) {
            // Only the nullable name and target fall back; sessionId, channel, mode and role
            // always come from this membership.
            copy(
                initiatorName = initiatorName ?: previous.initiatorName,
                target = target ?: previous.target,
            )
        } else {
            // A null or different previous session contributes nothing, so another session's
            // initiator or target never carries over.
            this
        }

    companion object {
        /** Resolve this device's membership from [session]. */
        fun of(session: TeamModeSession, ownDeviceId: String): TeamModeMembership =
            TeamModeMembership(
                sessionId = session.sessionId,
                channel = session.channel,
                mode = session.mode,
                role = roleOf(session.participants, ownDeviceId, session.role),
                initiatorName = initiatorNameOf(session.participants),
                target = session.target,
            )

        /** Resolve this device's membership from the session fields and a [snapshot] of its participants. */
        fun of(
            sessionId: Long,
            channel: String,
            mode: SessionMode,
            snapshot: TeamModeSnapshot,
            ownDeviceId: String,
        ): TeamModeMembership =
            TeamModeMembership(
                sessionId = sessionId,
                channel = channel,
                mode = mode,
                role = roleOf(snapshot.participants, ownDeviceId, TeamModeRole.PARTICIPANT),
                initiatorName = initiatorNameOf(snapshot.participants),
            )

        private fun roleOf(
            participants: List<Participant>,
            ownDeviceId: String,
            fallback: TeamModeRole,
        ): TeamModeRole {
            // With no participants there is nothing to decide from, so the caller's fallback is
            // used: the session's own role, or PARTICIPANT for a snapshot.
            if (participants.isEmpty()) return fallback
            // Initiator only when an entry with this device id is itself flagged initiator;
            // another device being initiator yields PARTICIPANT.
            return if (participants.any { it.deviceId == ownDeviceId && it.isInitiator }) {
                TeamModeRole.INITIATOR
            } else {
                TeamModeRole.PARTICIPANT
            }
        }

        /**
         * A blank name becomes null, so mergedWith can back-fill it from a previous membership.
         */
        private fun initiatorNameOf(participants: List<Participant>): String? =
            participants.firstOrNull { it.isInitiator }?.userName?.takeIf { it.isNotBlank() }
    }
}
