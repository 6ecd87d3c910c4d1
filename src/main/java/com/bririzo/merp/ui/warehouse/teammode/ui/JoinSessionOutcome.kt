package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSessionStatus
import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeSnapshot
import com.bririzo.merp.ui.warehouse.teammode.state.JoinTeamModeSessionEffect

/**
 * How a host treats each join result. A Success joins only when the session is
 * [TeamModeSessionStatus.ACTIVE]; otherwise it, `SessionNotActive` and
 * `NotParticipant` read as [JoinTeamModeSessionEffect.SessionGone].
 */
fun joinOutcomeOf(result: TeamModeOpResult<TeamModeSnapshot>): JoinTeamModeSessionEffect = when (result) {
    is TeamModeOpResult.Success -> when (result.value.status) {
        // A Success whose snapshot is no longer ACTIVE is treated as gone, not as a join.
        TeamModeSessionStatus.ACTIVE -> JoinTeamModeSessionEffect.Joined
        else -> JoinTeamModeSessionEffect.SessionGone
    }

    TeamModeOpResult.SessionNotActive,
    TeamModeOpResult.NotParticipant,
    -> JoinTeamModeSessionEffect.SessionGone

    // AuthError is matched as a singleton, while NetworkError is matched by type because it
    // carries data.
    TeamModeOpResult.AuthError -> JoinTeamModeSessionEffect.AuthExpired

    is TeamModeOpResult.NetworkError -> JoinTeamModeSessionEffect.Retryable

    else -> JoinTeamModeSessionEffect.Rejected
}
