package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.ForeignLineChange
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeLineTally
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeMembership
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEnd
import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitPayload
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.RequestSplitUseCase
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeSplitOutcome
import com.bririzo.merp.ui.warehouse.teammode.state.teamModeSplitOutcomeOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import java.util.UUID

/**
 * Exposes the active team-mode session to the transfer screens.
 *
 * Session-scoped answers are keyed by the session id a piece of data carries itself.
 */
class TeamModeTransferSession(
    private val activeSession: ActiveTeamModeSession,
    private val requestSplit: RequestSplitUseCase,
    private val requestUidGenerator: () -> String = { UUID.randomUUID().toString() },
) {
    /** Per-line tallies of the active session. */
    val lineTallies: StateFlow<Map<Long, TeamModeLineTally>>
        get() = activeSession.lineTallies

    /** Line changes pushed by another participant. */
    val foreignLineChanges: Flow<ForeignLineChange>
        get() = activeSession.foreignLineChanges

    /** The active session ended (or was lost). */
    val sessionEnds: Flow<TeamModeSessionEnd>
        get() = activeSession.sessionEnds

    /** The device's membership in the active session. */
    val membership: StateFlow<TeamModeMembership?>
        get() = activeSession.membership

    /**
     * The session id the given picking is running under, or `null` for a plain picking.
     */
    fun sessionIdFor(picking: StockPicking?): Long? =
        picking?.let { PickingTeamModeState.from(it) }?.takeIf { it.sessionActive }?.sessionId

    /** Whether the local user initiated the given picking's session. */
    fun isInitiatorOf(picking: StockPicking?): Boolean =
        activeSession.membershipIn(sessionIdFor(picking))?.isInitiator == true

    /** The initiator's display name. */
    fun initiatorNameOf(picking: StockPicking?): String? =
        picking?.let { PickingTeamModeState.from(it) }?.initiatorName

    /**
     * Split the given move's quantity out of the line.
     *
     * A [TeamModeSplitOutcome.SessionGone] answer also leaves the session.
     */
    suspend fun split(sessionId: Long, moveId: Long, payload: SplitPayload): TeamModeSplitOutcome {
        // Each call gets a fresh request uid from the generator. By default that is a random UUID,
        // so two split attempts never share one.
        val outcome = teamModeSplitOutcomeOf(requestSplit(sessionId, moveId, payload, requestUidGenerator()))
        // The session is already gone on the other side. Leaving it locally stops the screen from
        // acting on a dead session.
        if (outcome == TeamModeSplitOutcome.SessionGone) {
            // Leaves the session id passed in, not whichever session is active now.
            activeSession.leave(sessionId)
        }
        // The outcome is returned to the caller in every case, including SessionGone.
        return outcome
    }
}
