package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeMembership
import com.bririzo.merp.util.LoadingState
import org.koin.core.context.GlobalContext

/**
 * The picking-validate gate for a team-mode session: whether validating is allowed, the picking's
 * [initiatorName], and whether a session is active on it.
 */
data class TeamModeValidateGate(
    val allowed: Boolean,
    val initiatorName: String? = null,
    val sessionActive: Boolean = false,
) {
    companion object {
        /**
         * Validation allowed, with no initiator name and sessionActive left at its default of
         * false.
         */
        val ALLOWED = TeamModeValidateGate(allowed = true, initiatorName = null)
    }
}

/**
 * Compute the validate gate for a picking against the current membership.
 * No supported active session allows. Otherwise validate is allowed only when the
 * membership belongs to this picking's active session and is flagged as the initiator.
 * The initiator's name is carried along for the block message.
 */
internal fun validateGateFor(
    state: PickingTeamModeState,
    membership: TeamModeMembership?,
): TeamModeValidateGate {
    // Outside a supported, active session nobody is blocked, so membership is never consulted.
    if (!state.supported || !state.sessionActive) return TeamModeValidateGate.ALLOWED
    // A missing membership, or one belonging to another session, blocks validate even when flagged
    // as initiator.
    val allowed = membership != null &&
        membership.sessionId == state.sessionId &&
        membership.isInitiator
    // sessionActive is always true here. The notice code relies on it to render a banner instead
    // of returning null.
    return TeamModeValidateGate(
        allowed = allowed,
        initiatorName = state.initiatorName,
        sessionActive = true,
    )
}

/**
 * Convenience wrapper composing [PickingTeamModeState.from] + the current membership,
 * resolved from the `ActiveTeamModeSession` in Koin. No Koin ⇒ no membership.
 */
internal fun teamModeValidateGate(picking: StockPicking?): TeamModeValidateGate {
    if (picking == null) return TeamModeValidateGate.ALLOWED
    val state = PickingTeamModeState.from(picking)
    // Checked before touching Koin, so pickings without an active session never resolve
    // ActiveTeamModeSession.
    if (!state.supported || !state.sessionActive) return TeamModeValidateGate.ALLOWED
    // getOrNull yields null when Koin is not started. The membership is then null and the gate
    // blocks.
    val active = GlobalContext.getOrNull()?.get<ActiveTeamModeSession>()
    val membership = active?.membership?.value
    return validateGateFor(state, membership)
}

/** The validate-block message for [gate]: names the initiator when known, else generic. */
internal fun TeamModeValidateGate.blockedMessage(): LoadingState.Error =
    LoadingState.Error(
        if (initiatorName != null) R.string.team_mode_validate_blocked_by
        else R.string.team_mode_validate_blocked,
        listOfNotNull(initiatorName),
    )
