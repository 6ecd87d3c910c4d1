package com.bririzo.merp.core.network.operation

/**
 * Sealed type representing the lifecycle of an [Operation].
 */
sealed interface OperationState<out T> {
    /**
     * The Nothing type argument with out variance lets these singletons and Error stand for any
     * OperationState<T>.
     */
    object Idle    : OperationState<Nothing>
    object Running : OperationState<Nothing>
    data class Success<out T>(val value: T) : OperationState<T>
    data class Error(val cause: Throwable, val retryable: Boolean) : OperationState<Nothing>
}
