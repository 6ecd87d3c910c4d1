package com.bririzo.merp.core.network.error

/**
 * Localised strings used by [ErrorDispatcherImpl].
 */
data class ErrorMessages(
    val sessionExpired:  String,
    val networkError:    String,
    val unexpectedError: String,
)
