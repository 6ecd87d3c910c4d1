package com.bririzo.merp.ui.warehouse.teammode.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.bririzo.merp.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.awaitResponse
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Minimal `call_kw` JSON-RPC transport against the configured server URL.
 *
 * Responsibilities: envelope construction, transport, response classification, and a small bounded
 * retry. The server URL is injected as a provider; a null result from the provider means
 * "no server configured" and yields [TeamModeRpcOutcome.NoServer].
 *
 * Retry policy: transport failures only — never parsed JSON-RPC errors — up to [MAX_ATTEMPTS] attempts
 * with a linear delay, bounded by a wall-clock budget.
 */
class TeamModeRpcClient(
    private val api: TeamModeRpcApi,
    private val serverUrlProvider: () -> String?,
) {
    private val nextRequestId = AtomicInteger(0)

    suspend fun call(
        method: String,
        args: List<JsonElement>,
    ): TeamModeRpcOutcome {
        val serverUrl = serverUrlProvider()
            ?: return TeamModeRpcOutcome.NoServer
        // Trailing slashes are dropped so the path joins without a double slash; a blank URL
        // counts as no server.
        val baseUrl = serverUrl.trim().trimEnd('/')
        if (baseUrl.isEmpty()) {
            return TeamModeRpcOutcome.NoServer
        }
        val endpoint = "$baseUrl$CALL_KW_PATH/$MODEL/$method"
        // The payload is built once, so retries resend the same request id.
        val payload = envelope(method, args).toString().toRequestBody(JSON_MEDIA_TYPE.toMediaType())
        val startedAt = System.nanoTime()

        var attempt = 1
        while (true) {
            try {
                val response = api.call(endpoint, payload).awaitResponse()
                // The response body is read inside handleResponse, which blocks, so parsing runs
                // on the IO dispatcher.
                return withContext(Dispatchers.IO) { handleResponse(response) }
            } catch (error: IOException) {
                // Only IOException is retried; other exceptions, including coroutine cancellation,
                // propagate to the caller.
                if (!canRetry(attempt, startedAt)) {
                    return TeamModeRpcOutcome.TransportError(error)
                }
                Logger.w("mERP", "Team Mode RPC '$method': attempt $attempt failed, retrying")
                // Linear backoff: 200 ms after the first failure, 400 ms after the second, so at
                // most three requests in total.
                delay(RETRY_DELAY_MILLIS * attempt)
            }
            attempt += 1
        }
    }

    private fun canRetry(
        attempt: Int,
        startedAtNanos: Long,
    ): Boolean {
        if (attempt >= MAX_ATTEMPTS) return false
        // The budget is checked before the delay, so the last wait can end past 10 s.
        val elapsedMillis = (System.nanoTime() - startedAtNanos) / NANOS_PER_MILLI
        return elapsedMillis < RETRY_BUDGET_MILLIS
    }

    private fun envelope(
        method: String,
        args: List<JsonElement>,
    ): JsonObject {
        return JsonObject().apply {
            addProperty("jsonrpc", JSON_RPC_VERSION)
            addProperty("method", JSON_RPC_METHOD)
            add(
                "params",
                JsonObject().apply {
                    addProperty("model", MODEL)
                    addProperty("method", method)
                    add(
                        "args",
                        JsonArray().apply {
                            args.forEach(::add)
                        },
                    )
                    add("kwargs", JsonObject())
                },
            )
            // Ids start at 1 and increase across all calls made through this client.
            addProperty("id", nextRequestId.incrementAndGet())
        }
    }

    private fun handleResponse(response: Response<ResponseBody>): TeamModeRpcOutcome {
        if (!response.isSuccessful) {
            // Closing the unread error body releases the connection.
            response.errorBody()?.close()
            return TeamModeRpcOutcome.HttpError(response.code())
        }
        // Transport and envelope shape are separated from business failures: a malformed envelope is a
        // transfer problem, while a parsed top-level `error` object is a server answer returned over
        // HTTP 200 and is not retried.
        val rawBody = response.body()?.use { it.string() }
        val envelope = runCatching { JsonParser.parseString(rawBody.orEmpty()) }.getOrNull()?.asJsonObjectOrNull()
            ?: return TeamModeRpcOutcome.TransportError(IOException("Team Mode RPC: malformed envelope"))
        // The error check comes before the result check, so an envelope carrying both yields
        // ServerError.
        envelope["error"]?.asJsonObjectOrNull()?.let { error ->
            val data = error["data"]?.asJsonObjectOrNull()
            val name = data?.stringOrNull("name")
            // The message in `data` takes precedence over the top-level one.
            val message = data?.stringOrNull("message") ?: error.stringOrNull("message")
            return TeamModeRpcOutcome.ServerError(name, message)
        }
        val result = envelope["result"]
            ?: return TeamModeRpcOutcome.TransportError(IOException("Team Mode RPC: envelope without result"))
        return TeamModeRpcOutcome.Result(result)
    }

    private companion object {
        const val CALL_KW_PATH = "/web/dataset/call_kw"
        const val MODEL = "ventor.teamwork.session"
        const val JSON_RPC_VERSION = "2.0"
        const val JSON_RPC_METHOD = "call"
        const val JSON_MEDIA_TYPE = "application/json; charset=utf-8"
        const val MAX_ATTEMPTS = 3
        const val RETRY_DELAY_MILLIS = 200L
        const val RETRY_BUDGET_MILLIS = 10_000L
        const val NANOS_PER_MILLI = 1_000_000L
    }
}
