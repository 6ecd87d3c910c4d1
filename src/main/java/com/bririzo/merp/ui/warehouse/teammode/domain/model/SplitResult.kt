package com.bririzo.merp.ui.warehouse.teammode.domain.model

/**
 * Outcome of pushing a split to the team-mode gateway.
 */
sealed interface SplitResult {

    /** Split accepted. [replayed] is true when the server reported a replay. */
    data class Granted(val newLineId: Long, val replayed: Boolean = false) : SplitResult

    /**
     * Failures without details are singletons and can be matched by type alone.
     */
    data object SessionNotActive : SplitResult

    data object NotParticipant : SplitResult

    data object StockOperationClosed : SplitResult

    data object BusinessRejected : SplitResult

    data object IntegrityError : SplitResult

    data object AuthError : SplitResult

    /**
     * The only failure carrying data; the cause is optional and defaults to null.
     */
    data class NetworkError(val cause: Throwable? = null) : SplitResult
}
