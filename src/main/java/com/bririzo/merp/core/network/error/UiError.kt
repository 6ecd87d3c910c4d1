package com.bririzo.merp.core.network.error

/**
 * Immutable display model for a single UI error.
 * The [retry] lambda enables one-tap re-attempt; null means the action is not retryable.
 *
 * @property message Human-readable error message ready for display.
 * @property severity Severity level of the error.
 * @property retry Optional lambda to retry the failed operation; null if the error is not retryable (e.g. session expired).
 */
data class UiError(
    val message: String,
    val severity: Severity,
    val retry: (() -> Unit)?,
)
