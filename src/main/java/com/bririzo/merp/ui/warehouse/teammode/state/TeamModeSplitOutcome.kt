package com.bririzo.merp.ui.warehouse.teammode.state

/**
 * Outcomes a caller acts on after a split request; teamModeSplitOutcomeOf maps every SplitResult
 * onto exactly one of these.
 */
sealed interface TeamModeSplitOutcome {
    /** The server granted the split and created [newLineId]. */
    @JvmInline
    value class Applied(val newLineId: Long) : TeamModeSplitOutcome

    /** A network failure — retryable. */
    data object Retryable : TeamModeSplitOutcome

    /** The session is no longer active or we are not a participant in it. */
    data object SessionGone : TeamModeSplitOutcome

    /** The underlying stock operation is closed. */
    data object StockOperationClosed : TeamModeSplitOutcome

    /** The server rejected the split for business reasons. */
    data object Rejected : TeamModeSplitOutcome

    /** Integrity error — needs a rescan before any retry. */
    data object Rescan : TeamModeSplitOutcome

    /**
     * Mapped from SplitResult.AuthError.
     */
    data object AuthExpired : TeamModeSplitOutcome
}
