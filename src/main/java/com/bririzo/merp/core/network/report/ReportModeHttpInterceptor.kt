package com.bririzo.merp.core.network.report

import java.io.IOException

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response

import okio.Buffer

/**
 * Feeds raw request/response bodies into the report-mode sink while it is active.
 *
 * Streaming request-body types (isDuplex / isOneShot) are reported as a descriptive marker
 * and never replayed. Everything else is buffered via writeTo and truncated at
 * [MAX_BODY_BYTES]; the response peeks a capped prefix without consuming it, so the
 * caller's body stream still works.
 */
class ReportModeHttpInterceptor(
    private val sink: HttpTraceSink,
    private val json: Json = Json,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // isActive is checked once per call, so a sink turned on mid-exchange records nothing for
        // this call.
        if (!sink.isActive) return chain.proceed(request)

        // The request is captured before the call proceeds, so its entry precedes the response or
        // the transport failure.
        val requestBody = readRequestBody(request)
        // Pair the exchange by JSON-RPC id when present so interleaved calls stay readable.
        val rpcId = extractJsonRpcId(requestBody)

        sink.appendRequest(
            startLine = "${request.method} ${request.url}",
            headers = request.headers.toPairs(),
            body = requestBody,
            id = rpcId,
        )

        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            // Record the failure, then rethrow it unchanged. A null message is captured as empty.
            sink.appendResponse(
                startLine = "<transport failure: ${e::class.java.simpleName}>",
                headers = null,
                body = e.message.orEmpty(),
                id = rpcId,
            )
            // The response entry is written before the rethrow, so a failed request never stays
            // unanswered in the trace.
            throw e
        }

        val responseBody = readResponseBody(response)
        // With no id in the request, the response's own id is used, for example for an error
        // reply.
        sink.appendResponse(
            startLine = response.code.toString(),
            headers = response.headers.toPairs(),
            body = responseBody,
            id = rpcId ?: extractJsonRpcId(responseBody),
        )
        // The body is only peeked, so the returned response can still be read in full.
        return response
    }

    private fun readRequestBody(request: Request): String {
        val body = request.body ?: return ""
        // Buffering a streaming body through writeTo() would consume the one-shot stream
        // before the wire write.
        if (body.isDuplex() || body.isOneShot()) {
            return "<not replayable body>"
        }
        return try {
            // An unknown length (-1) passes the size check below, so the whole body is buffered
            // and only then cut to the cap.
            val length = body.contentLength() // -1 when unknown (e.g. chunked)
            when {
                // A missing Content-Type counts as text here.
                !body.contentType().isProbablyText() -> "<binary body, $length bytes>"
                length > MAX_BODY_BYTES -> "<body too large to capture, $length bytes>"
                else -> {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val charset = body.contentType().charsetOrUtf8()
                    if (buffer.size > MAX_BODY_BYTES) {
                        // unknown-length body that turned out bigger than the cap
                        buffer.readString(MAX_BODY_BYTES, charset) +
                            "\n<truncated at $MAX_BODY_BYTES bytes>"
                    } else {
                        buffer.readString(charset)
                    }
                }
            }
        } catch (e: Exception) {
            // A request body that cannot be read must not crash the call it was observing.
            "<unreadable request body: ${e::class.java.simpleName}>"
        }
    }

    private fun readResponseBody(response: Response): String {
        val responseBody = response.body
        if (!responseBody?.contentType().isProbablyText()) {
            // An unknown response length shows as -1 bytes.
            return "<binary body, ${responseBody?.contentLength() ?: 0} bytes>"
        }
        return try {
            // peekBody reads a capped prefix without consuming the caller's body stream;
            // a prefix that fills the cap is marked as truncated.
            val peeked = response.peekBody(MAX_BODY_BYTES)
            // A body of exactly 1,048,576 bytes is also marked truncated, since the peek cannot
            // tell it from a longer one.
            if (peeked.contentLength() == MAX_BODY_BYTES) {
                peeked.string() + "\n<truncated at $MAX_BODY_BYTES bytes>"
            } else {
                peeked.string()
            }
        } catch (e: Exception) {
            "<unreadable response body: ${e::class.java.simpleName}>"
        }
    }

    /**
     * Maps the top-level JSON-RPC `id` to a pairing key.
     * Heuristic on purpose — a miss just appends unpaired, never breaks the call.
     */
    private fun extractJsonRpcId(body: String): String? {
        return try {
            // An empty or non-JSON body throws and gives null. {"id": 7} gives "7", and {"id":
            // "a"} gives "a" without quotes.
            val id = (json.parseToJsonElement(body) as? JsonObject)?.get("id")
            // Only a non-null JSON primitive is used as the pairing key; objects, arrays,
            // JSON null and a missing id all give null.
            (id as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
        } catch (e: Exception) {
            null
        }
    }

    // OkHttp's Headers iterates as name/value pairs.
    private fun Headers.toPairs(): List<Pair<String, String>> = map { it }

    private fun MediaType?.isProbablyText(): Boolean {
        // A body without a Content-Type is treated as text.
        if (this == null) return true
        // Any subtype of text counts, for example text/csv.
        if (type == "text") return true
        // Substring match, so application/vnd.api+json matches "json" and application/xhtml+xml
        // matches "xml".
        return TEXT_SUBTYPES.any { subtype.contains(it, ignoreCase = true) }
    }

    /**
     * The Content-Type charset parameter is used when present, otherwise UTF-8.
     */
    private fun MediaType?.charsetOrUtf8() = this?.charset(Charsets.UTF_8) ?: Charsets.UTF_8

    companion object {
        /**
         * 1 shl 20 = 1,048,576 bytes.
         */
        const val MAX_BODY_BYTES = 1L shl 20 // 1 MiB
        // Subtypes captured as text, matched by case-insensitive substring.
        val TEXT_SUBTYPES = listOf("json", "xml", "html", "plain", "x-www-form-urlencoded")
    }
}
