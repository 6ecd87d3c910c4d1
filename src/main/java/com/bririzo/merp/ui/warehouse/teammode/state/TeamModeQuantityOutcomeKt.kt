/*
 * Collapses the domain operation result into the smaller UI outcome set. It keeps only whether the
 * edit applied and, if not, which kind of failure followed.
 */
@file:JvmName("TeamModeQuantityOutcomeKt")

package com.bririzo.merp.ui.warehouse.teammode.state

import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeOpResult

/**
 * Maps a domain operation result to the UI-facing quantity outcome.
 */
internal fun teamModeQuantityOutcomeOf(result: TeamModeOpResult<Unit>): TeamModeQuantityOutcome =
    when (result) {
        is TeamModeOpResult.Success -> TeamModeQuantityOutcome.Applied

        TeamModeOpResult.BusinessRejected -> TeamModeQuantityOutcome.Rejected
        // Kept apart from Failed, so a closed picking operation can still be signalled on its own.
        TeamModeOpResult.StockOperationClosed -> TeamModeQuantityOutcome.StockOperationClosed
        // Both lost-session results become one SessionGone, so the UI cannot tell them apart.
        TeamModeOpResult.SessionNotActive,
        TeamModeOpResult.NotParticipant -> TeamModeQuantityOutcome.SessionGone
        TeamModeOpResult.AuthError -> TeamModeQuantityOutcome.AuthExpired
        is TeamModeOpResult.NetworkError -> TeamModeQuantityOutcome.Retryable
        // These results have no quantity-specific outcome, so both map to the generic terminal
        // Failed.
        TeamModeOpResult.NotInitiator,
        TeamModeOpResult.SessionExists -> TeamModeQuantityOutcome.Failed
    }
