/*
 * Turns any thrown error into a UiError on one shared flow and separately signals session expiry
 * on another. dispatch maps the error through map, which hands HTTP errors to mapHttpError, emits
 * the result, then checks isSessionExpired. A NoSession error or a 401 HttpError yields a Critical
 * sessionExpired message with no retry and also emits Unit on sessionExpired. Both emissions use
 * tryEmit, so an event that finds no buffer room is dropped rather than suspending the caller.
 */
package com.bririzo.merp.core.network.error

import com.bririzo.merp.core.network.client.OdooApiException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.io.IOException

/**
 * Default error dispatcher.
 *
 * Maps errors to [UiError]s using the strings held in [ErrorMessages] and emits
 * session-expiry events for unauthorized responses and missing sessions.
 */
class ErrorDispatcherImpl(private val messages: ErrorMessages) : ErrorDispatcher {

    /**
     * The extra buffer of 16 lets tryEmit succeed for up to 16 errors that collectors have not yet
     * taken; there is no replay, so a collector that subscribes later misses earlier errors.
     */
    private val _errors = MutableSharedFlow<UiError>(extraBufferCapacity = ERRORS_BUFFER)
    override val errors: SharedFlow<UiError> = _errors.asSharedFlow()

    private val _sessionExpired = MutableSharedFlow<Unit>(extraBufferCapacity = SESSION_BUFFER)
    override val sessionExpired: SharedFlow<Unit> = _sessionExpired.asSharedFlow()

    override fun dispatch(error: Throwable, retry: (() -> Unit)?) {
        // The error is emitted before the expiry check, so a session error reaches both flows in
        // that order.
        _errors.tryEmit(map(error, retry))
        if (isSessionExpired(error)) _sessionExpired.tryEmit(Unit)
    }

    /**
     * A ServerError shows the server's own message when present, otherwise unexpectedError; it is
     * a Warning and never offers retry.
     */
    private fun map(error: Throwable, retry: (() -> Unit)?): UiError = when (error) {
        is OdooApiException.HttpError      -> mapHttpError(error, retry)
        is OdooApiException.NoSession      -> UiError(messages.sessionExpired, Severity.Critical,    retry = null)
        is OdooApiException.ServerError    -> UiError(error.message ?: messages.unexpectedError, Severity.Warning, retry = null)
        is OdooApiException.MalformedResponse -> UiError(messages.unexpectedError,               Severity.Error,   retry)
        is TimeoutCancellationException    -> UiError(messages.networkError,                         Severity.Error,   retry)
        is IOException                     -> UiError(messages.networkError,                         Severity.Error,   retry)
        else                               -> UiError(messages.unexpectedError,                      Severity.Error,   retry)
    }

    private fun mapHttpError(error: OdooApiException.HttpError, retry: (() -> Unit)?): UiError =
        if (error.code == HTTP_UNAUTHORIZED)
            UiError(messages.sessionExpired, Severity.Critical, retry = null)
        else
            UiError(messages.networkError, Severity.Error, retry)

    private fun isSessionExpired(error: Throwable): Boolean =
        error is OdooApiException.NoSession ||
            (error is OdooApiException.HttpError && error.code == HTTP_UNAUTHORIZED)

    private companion object {
        const val HTTP_UNAUTHORIZED = 401
        const val SESSION_BUFFER    = 1
        const val ERRORS_BUFFER     = 16
    }
}
