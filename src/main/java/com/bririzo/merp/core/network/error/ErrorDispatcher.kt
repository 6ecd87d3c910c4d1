package com.bririzo.merp.core.network.error

import kotlinx.coroutines.flow.SharedFlow

/**
 * Translates arbitrary errors into [UiError]s and broadcasts them to the UI layer.
 */
interface ErrorDispatcher {
    /** Broadcast UI errors. */
    val errors: SharedFlow<UiError>
    /** Emits `Unit` when the session is expired. */
    val sessionExpired: SharedFlow<Unit>
    /**
     * Translate [error] into a [UiError] and emit to [errors].
     *
     * Session expiry errors never include [retry] — the user must re-authenticate.
     */
    fun dispatch(error: Throwable, retry: (() -> Unit)?)
}
