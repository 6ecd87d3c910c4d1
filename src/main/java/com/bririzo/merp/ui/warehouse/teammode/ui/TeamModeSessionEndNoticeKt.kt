@file:JvmName("TeamModeSessionEndNoticeKt")

package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEnd
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEndReason
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** Timeout for reading the end state after a Team Mode session ends. */
val TEAM_MODE_END_STATE_READ_TIMEOUT: Duration = 5.toDuration(DurationUnit.SECONDS)

/** The notice for a session end: why the session ended and, where known, who ended it. */
fun teamModeSessionEndNotice(end: TeamModeSessionEnd, transferValidated: Boolean): TeamModeSessionEndNotice {
    // A blank name counts as unknown, so "  " gets the anonymous wording.
    val initiatorName = end.initiatorName?.takeIf { it.isNotBlank() }
    return when (end.reason) {
        // PICKING_CANCELLED and EXPIRED ignore the initiator even when one is known.
        TeamModeSessionEndReason.PICKING_CANCELLED -> TeamModeSessionEndNotice(R.string.team_mode_session_ended_picking_cancelled)

        TeamModeSessionEndReason.EXPIRED -> TeamModeSessionEndNotice(R.string.team_mode_session_expired)

        // Names the initiator when known.
        TeamModeSessionEndReason.CANCELLED_BY_INITIATOR -> if (initiatorName != null) {
            TeamModeSessionEndNotice(R.string.team_mode_session_cancelled_by, initiatorName)
        } else {
            TeamModeSessionEndNotice(R.string.team_mode_session_ended_by_initiator)
        }

        TeamModeSessionEndReason.CANCELLED -> TeamModeSessionEndNotice(R.string.team_mode_session_ended)

        // Reads as validated only when the transfer was validated; names the initiator when known.
        TeamModeSessionEndReason.FINISHED -> when {
            // Validation is checked before the initiator, so a validated finish reads "validated
            // by", never "finished by".
            transferValidated && initiatorName != null -> TeamModeSessionEndNotice(R.string.team_mode_session_validated_by, initiatorName)
            transferValidated -> TeamModeSessionEndNotice(R.string.team_mode_session_validated)
            initiatorName != null -> TeamModeSessionEndNotice(R.string.team_mode_session_finished_by, initiatorName)
            else -> TeamModeSessionEndNotice(R.string.team_mode_session_ended)
        }
    }
}
