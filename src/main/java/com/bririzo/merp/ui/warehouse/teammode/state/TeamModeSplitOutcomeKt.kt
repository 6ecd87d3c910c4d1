/*
 * Translates a domain SplitResult into the TeamModeSplitOutcome that the Team Mode state layer
 * acts on, mapping each result to one outcome.
 */
@file:JvmName("TeamModeSplitOutcomeKt")

package com.bririzo.merp.ui.warehouse.teammode.state

import com.bririzo.merp.ui.warehouse.teammode.domain.model.SplitResult

fun teamModeSplitOutcomeOf(result: SplitResult): TeamModeSplitOutcome = when (result) {
    is SplitResult.Granted -> TeamModeSplitOutcome.Applied(result.newLineId)
    SplitResult.BusinessRejected -> TeamModeSplitOutcome.Rejected
    SplitResult.StockOperationClosed -> TeamModeSplitOutcome.StockOperationClosed
    // An inactive session and a caller who is not a participant both become SessionGone, so
    // consumers of the outcome cannot tell these two cases apart.
    SplitResult.SessionNotActive, SplitResult.NotParticipant -> TeamModeSplitOutcome.SessionGone
    SplitResult.IntegrityError -> TeamModeSplitOutcome.Rescan
    SplitResult.AuthError -> TeamModeSplitOutcome.AuthExpired
    is SplitResult.NetworkError -> TeamModeSplitOutcome.Retryable
}
