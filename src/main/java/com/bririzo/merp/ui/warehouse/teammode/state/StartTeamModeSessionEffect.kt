package com.bririzo.merp.ui.warehouse.teammode.state

import com.bririzo.merp.ui.warehouse.teammode.domain.model.SessionMode

// ───────────────────────── Effects ─────────────────────────

/** One-shot outcomes of a start attempt. */
sealed interface StartTeamModeSessionEffect {
    /** Session started. */
    data class Started(
        val sessionId: Long,
        val channel: String,
        val mode: SessionMode,
        val initiatorName: String? = null,
    ) : StartTeamModeSessionEffect

    /** The stock operation is already closed. */
    data object StockOperationClosed : StartTeamModeSessionEffect

    /** Another session is already active. */
    data object AlreadyActive : StartTeamModeSessionEffect

    /** Transient failure — the start can be retried. */
    data object Retryable : StartTeamModeSessionEffect

    /** The start was rejected. */
    data object Rejected : StartTeamModeSessionEffect

    /** Auth expired. */
    data object AuthExpired : StartTeamModeSessionEffect
}
