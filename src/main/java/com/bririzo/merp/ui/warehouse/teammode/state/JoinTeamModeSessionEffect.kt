package com.bririzo.merp.ui.warehouse.teammode.state

// ───────────────────────── Join effects ─────────────────────────

/** One-shot outcomes of a join confirm attempt. */
sealed interface JoinTeamModeSessionEffect {
    /** The session no longer exists. */
    data object SessionGone : JoinTeamModeSessionEffect

    /** A transient failure — the join can be retried. */
    data object Retryable : JoinTeamModeSessionEffect

    /** The join was rejected. */
    data object Rejected : JoinTeamModeSessionEffect

    /** Authentication expired. */
    data object AuthExpired : JoinTeamModeSessionEffect

    /** Join succeeded. */
    data object Joined : JoinTeamModeSessionEffect
}
