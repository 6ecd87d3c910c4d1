package com.bririzo.merp.ui.warehouse.teammode.data

import com.google.gson.JsonElement
import java.io.IOException

/**
 * Result of one [TeamModeRpcClient.call], returned as a value rather than thrown, so a server-side
 * rejection stays distinguishable from a transfer failure.
 */
sealed interface TeamModeRpcOutcome {
    /** HTTP 2xx with `result` present; [body] is the raw JSON-RPC `result` value. */
    data class Result(val body: JsonElement) : TeamModeRpcOutcome

    /** HTTP 2xx carrying a JSON-RPC `error` — a server-side rejection, not a transfer failure. */
    data class ServerError(val name: String?, val message: String?) : TeamModeRpcOutcome

    /** Non-2xx HTTP response; the error body is closed before reporting. */
    data class HttpError(val code: Int) : TeamModeRpcOutcome

    /** No server URL configured; there is nothing to call. */
    data object NoServer : TeamModeRpcOutcome

    /** Transport failed after the retry budget was exhausted, or the response envelope was malformed. */
    data class TransportError(val cause: IOException) : TeamModeRpcOutcome
}
