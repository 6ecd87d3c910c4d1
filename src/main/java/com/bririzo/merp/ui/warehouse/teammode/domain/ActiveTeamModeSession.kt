package com.bririzo.merp.ui.warehouse.teammode.domain

import com.bririzo.merp.ui.warehouse.teammode.domain.model.Participant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app-wide view of THIS device's active Team Mode session: who it is (mode, role,
 * channel), the live connection status, and per-move quantity tallies.
 */
interface ActiveTeamModeSession {

    /** This device's membership in the active session, or null when not in a session. */
    val membership: StateFlow<TeamModeMembership?>

    /** Live socket status. */
    val connectionStatus: StateFlow<TeamModeConnectionStatus>

    /** My contribution / total / demanded quantity per move line. */
    val lineTallies: StateFlow<Map<Long, TeamModeLineTally>>

    /** Move lines changed by other devices in this session ([ForeignLineChange]). */
    val foreignLineChanges: Flow<ForeignLineChange>

    /** This device's membership in [sessionId] (when the active session is that one), or null. */
    fun membershipIn(sessionId: Long?): TeamModeMembership? {
        // Read the value once so the comparison and the returned membership come from the same
        // snapshot.
        val current = membership.value
        // A null sessionId never matches, even while a session is active, so callers get null
        // rather than some other session's membership.
        return if (current != null && sessionId != null && current.sessionId == sessionId) current else null
    }

    /** Ends of the active session. */
    val sessionEnds: SharedFlow<TeamModeSessionEnd>

    /** Session-wide reload signals; a consumer should re-read all of its lines on each one. */
    val stateReloadRequests: SharedFlow<TeamModeStateReloadReason>

    /** Enter a session with the given [membership] and, optionally, its known [participants]. */
    fun enter(
        membership: TeamModeMembership,
        participants: List<Participant> = emptyList(),
    )

    /** Leave [sessionId]. */
    fun leave(sessionId: Long)

    /** Called when the app resumes. */
    fun onResume()
}
