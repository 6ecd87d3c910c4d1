package com.bririzo.merp.ui.warehouse.teammode.state

/**
 * The UI-facing outcome of a scan/quantity edit, derived from the domain
 * [TeamModeOpResult] without losing the `StockOperationClosed` signal or the
 * retryable vs terminal distinction.
 */
sealed interface TeamModeQuantityOutcome {
    /** The update was applied. */
    data object Applied : TeamModeQuantityOutcome

    /** Business-rejected. */
    data object Rejected : TeamModeQuantityOutcome

    /** Transient (network); a later intent can retry. */
    data object Retryable : TeamModeQuantityOutcome

    /** The native picking operation closed — terminal. */
    data object StockOperationClosed : TeamModeQuantityOutcome

    /** The session is no longer active or the user is not a participant — terminal. */
    data object SessionGone : TeamModeQuantityOutcome

    /** Permanent failure — terminal. */
    data object Failed : TeamModeQuantityOutcome

    /** AuthError — session expired; terminal. */
    data object AuthExpired : TeamModeQuantityOutcome
}
