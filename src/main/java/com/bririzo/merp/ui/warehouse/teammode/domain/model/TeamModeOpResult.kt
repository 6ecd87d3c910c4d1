/*
 * Wraps a Team Mode operation's outcome as either Success with a value or one of several Failure
 * cases.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.model

/**
 * Typed result of a Team Mode operation.
 */
sealed interface TeamModeOpResult<out T> {
    data class Success<T>(val value: T) : TeamModeOpResult<T>

    /**
     * Typed as Nothing, so every Failure case fits any TeamModeOpResult<T>.
     */
    sealed interface Failure : TeamModeOpResult<Nothing>

    data object SessionExists : Failure

    data object SessionNotActive : Failure

    data object NotParticipant : Failure

    data object NotInitiator : Failure

    data object StockOperationClosed : Failure

    data object BusinessRejected : Failure

    data object AuthError : Failure

    data class NetworkError(val cause: Throwable? = null) : Failure
}
