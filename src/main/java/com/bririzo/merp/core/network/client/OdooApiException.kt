/*
 * Typed failures for the JSON-RPC client: HTTP status errors, unparsable replies, server error
 * envelopes and calls made with no session, all sharing one sealed base so callers can match
 * exhaustively.
 */
package com.bririzo.merp.core.network.client

import kotlinx.serialization.json.JsonElement

sealed class OdooApiException private constructor(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause) {

    /**
     * code and data are copied from the reply's error object and stay null when it lacks them or
     * holds another type.
     */
    class ServerError(
        val code: Int?,
        val data: JsonElement?,
        message: String,
    ) : OdooApiException(message)

    class HttpError(val code: Int, message: String) : OdooApiException(message)

    class MalformedResponse(message: String, cause: Throwable? = null) :
        OdooApiException(message, cause)

    object NoSession :
        OdooApiException("No active session — authenticate before making requests") {

        // Keeps the singleton identity when the exception is deserialized.
        private fun readResolve(): Any = NoSession
    }
}
