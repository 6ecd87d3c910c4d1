/*
 * Sends JSON-RPC 2.0 "call" requests to the server and turns each reply into a Kotlin Result. The
 * model methods build positional args and keyword args and pass them to rpcCall, which needs a
 * current session, wraps them in an envelope with a fresh id and posts it on the IO dispatcher.
 * handleResponse maps HTTP failures, unparsable bodies and error envelopes to OdooApiException
 * subtypes, and the typed methods then check the result's shape. authenticate follows the same
 * envelope path without a session and takes the session id from the reply body or from the cookie
 * jar.
 */
package com.bririzo.merp.core.network.client

import com.bririzo.merp.core.network.AuthenticateResult
import com.bririzo.merp.core.network.RemoteDataSource
import com.bririzo.merp.core.network.SessionRemoteDataSource
import com.bririzo.merp.core.network.log.Logger
import com.bririzo.merp.core.network.log.NoOpLogger
import com.bririzo.merp.core.network.session.SessionManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put
import okhttp3.CookieJar
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Converts a plain value (primitives, iterables and maps, nested as needed) into a [JsonElement].
 * Map keys are stringified; anything else unknown falls back to its string form.
 */
internal fun anyToJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is Boolean -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is String -> JsonPrimitive(value)
    is Iterable<*> -> buildJsonArray {
        // Elements are converted recursively, so listOf(1, mapOf(2 to null)) becomes [1, {"2":
        // null}].
        value.forEach { add(anyToJson(it)) }
    }
    is Map<*, *> -> buildJsonObject {
        // A null key turns into the text "null", and two keys with the same string form keep the
        // later value.
        value.forEach { (key, entryValue) -> put(key.toString(), anyToJson(entryValue)) }
    }
    else -> JsonPrimitive(value.toString())
}

/**
 * Hand-rolled JSON-RPC client. Builds the JSON-RPC envelope, posts it through [OdooRpcApi],
 * and converts Odoo's error replies into [OdooApiException] failures.
 * An optional [logger] may be supplied; default is [NoOpLogger] (silent).
 */
public class OdooClient internal constructor(
    private val api: OdooRpcApi,
    private val sessionManager: SessionManager,
    private val json: Json,
    private val cookieJar: CookieJar,
    private val logger: Logger = NoOpLogger,
) : RemoteDataSource, SessionRemoteDataSource {

    /**
     * Shared by authenticate and rpcCall; incrementAndGet gives each envelope a distinct id even
     * under concurrent calls, starting at 1.
     */
    private val nextRequestId = AtomicInteger(0)

    public override suspend fun callKw(
        model: String,
        method: String,
        args: List<Any?>,
        kwargs: Map<String, Any?>,
    ): Result<JsonElement> = rpcCall(model, method, args, kwargs)

    public override suspend fun searchRead(
        model: String,
        domain: List<Any?>,
        fields: List<String>,
        order: String?,
        limit: Int?,
        offset: Int,
    ): Result<List<JsonElement>> {
        // Defaults are left out of kwargs so the server applies its own values.
        val kwargs = mutableMapOf<String, Any?>()
        if (domain.isNotEmpty()) kwargs["domain"] = domain
        if (fields.isNotEmpty()) kwargs["fields"] = fields
        if (order != null) kwargs["order"] = order
        if (limit != null) kwargs["limit"] = limit
        // An offset of 0 or below is never sent.
        if (offset > 0) kwargs["offset"] = offset
        // The query travels only in kwargs, so positional args stay empty; a non-array result
        // becomes a MalformedResponse failure through mapCatching.
        return rpcCall(model, "search_read", emptyList(), kwargs).mapCatching { result ->
            (result as? JsonArray)?.toList()
                ?: throw OdooApiException.MalformedResponse(
                    "search_read expected array result, got $result",
                )
        }
    }

    public override suspend fun read(
        model: String,
        ids: List<Long>,
        fields: List<String>,
    ): Result<List<JsonElement>> =
        rpcCall(model, "read", listOf(ids, fields), emptyMap()).mapCatching { result ->
            (result as? JsonArray)?.toList()
                ?: throw OdooApiException.MalformedResponse(
                    "read expected array result, got $result",
                )
        }

    public override suspend fun write(
        model: String,
        ids: List<Long>,
        values: Map<String, Any?>,
    ): Result<Boolean> =
        rpcCall(model, "write", listOf(ids, values), emptyMap()).mapCatching { result ->
            (result as? JsonPrimitive)?.booleanOrNull
                ?: throw OdooApiException.MalformedResponse(
                    "write expected boolean result, got $result",
                )
        }

    public override suspend fun buttonValidate(
        model: String,
        ids: List<Long>,
        context: Map<String, Any?>,
    ): Result<JsonElement> {
        val args = listOf(ids)
        // context is only sent when non-empty, so an empty map adds no "context" key.
        val kwargs = if (context.isEmpty()) emptyMap() else mapOf<String, Any?>("context" to context)
        return rpcCall(model, "button_validate", args, kwargs)
    }

    public override suspend fun authenticate(
        serverUrl: String,
        db: String,
        login: String,
        password: String,
    ): Result<AuthenticateResult> {
        // The server's own credential fields replace model and method here, and no current session
        // is needed.
        val envelope = buildJsonObject {
            put("jsonrpc", "2.0")
            put("method", JSON_RPC_METHOD)
            put("params", buildJsonObject {
                put("db", db)
                put("login", login)
                put("password", password)
                put("base_location", serverUrl)
            })
            put("id", nextRequestId.incrementAndGet())
        }
        val url = serverUrl.trimEnd('/') + AUTHENTICATE_PATH
        // A MalformedResponse thrown by interpretAuthResult inside onSuccess is caught by the
        // Exception handler below and returned as a failure.
        return try {
            // execute() blocks the calling thread, so the call runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                handleResponse(api.authenticate(url, envelope).execute())
            }.fold(
                onSuccess = { result -> Result.success(interpretAuthResult(result, serverUrl)) },
                onFailure = { error ->
                    when {
                        // Access-denied server errors become a successful Rejected result, so bad
                        // credentials differ from transport or server failures.
                        error is OdooApiException.ServerError &&
                            isAccessDenied(error) -> Result.success(AuthenticateResult.Rejected)
                        else -> Result.failure(error)
                    }
                },
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of being turned into a
            // Result.failure.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns null when there is no session, no stored server URL, an unparsable URL, or no
     * non-blank session cookie.
     */
    public override suspend fun currentSessionId(): String? {
        val entity = sessionManager.currentSession() ?: return null
        val serverUrl = entity.serverUrl ?: return null
        return resolveSessionCookie(serverUrl)
    }

    private fun resolveSessionCookie(serverUrl: String): String? {
        // A URL that is not valid http or https yields null instead of throwing.
        val httpUrl = serverUrl.toHttpUrlOrNull() ?: return null
        val cookies = cookieJar.loadForRequest(httpUrl)
        return cookies.firstOrNull { it.name == SESSION_COOKIE_NAME }
            ?.value
            ?.takeIf { it.isNotBlank() }
    }

    private suspend fun rpcCall(
        model: String,
        method: String,
        args: List<Any?>,
        kwargs: Map<String, Any?>,
    ): Result<JsonElement> {
        // Fails without any network traffic when no session is active.
        val session = sessionManager.currentSession()
            ?: return Result.failure(OdooApiException.NoSession)
        val envelope = buildJsonObject {
            put("jsonrpc", "2.0")
            put("method", JSON_RPC_METHOD)
            put("params", buildJsonObject {
                put("model", model)
                put("method", method)
                put("args", anyToJson(args))
                put("kwargs", anyToJson(kwargs))
            })
            put("id", nextRequestId.incrementAndGet())
        }
        // Each call goes to the server URL of the session that is current at that moment.
        val url = session.serverUrl.trimEnd('/') + CALL_KW_PATH
        return try {
            withContext(Dispatchers.IO) {
                handleResponse(api.callKw(url, envelope).execute())
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun handleResponse(response: Response<ResponseBody>): Result<JsonElement> {
        if (!response.isSuccessful) {
            // The error body is closed to release the connection, because only the status code is
            // reported.
            response.errorBody()?.close()
            return Result.failure(OdooApiException.HttpError(response.code(), "HTTP ${response.code()}"))
        }
        // A missing body is read as empty text and then goes through the same parse step.
        val raw = response.body()?.use { it.string() } ?: ""
        val envelope = try {
            // This return leaves the function directly, so a valid non-object body such as an
            // array fails with the envelope message, not "Invalid JSON body".
            json.parseToJsonElement(raw) as? JsonObject
                ?: return Result.failure(
                    OdooApiException.MalformedResponse("Envelope is not a JSON object"),
                )
        } catch (e: Exception) {
            return Result.failure(OdooApiException.MalformedResponse("Invalid JSON body", e))
        }
        // Any value under "error", even JSON null, makes the call fail, and it is checked before
        // "result".
        envelope["error"]?.let { errorElement ->
            val errObj = errorElement as? JsonObject
            return Result.failure(
                OdooApiException.ServerError(
                    code = (errObj?.get("code") as? JsonPrimitive)?.intOrNull,
                    data = errObj?.get("data"),
                    message = (errObj?.get("message") as? JsonPrimitive)?.contentOrNull ?: "Server error",
                ),
            )
        }
        // An envelope without "result" counts as success with JsonNull, which the typed callers
        // then reject as malformed.
        val result = envelope["result"] ?: JsonNull
        return Result.success(result)
    }

    private fun interpretAuthResult(result: JsonElement, serverUrl: String): AuthenticateResult {
        val resultObj = result as? JsonObject ?: throw OdooApiException.MalformedResponse(
            "authenticate expected result object, got $result",
        )
        val uidElem = resultObj["uid"]
        // An absent uid means rejection, but a uid that is an object or array is treated as
        // malformed.
        if (uidElem != null && uidElem !is JsonPrimitive) {
            throw OdooApiException.MalformedResponse(
                "authenticate uid is not a primitive, got $uidElem",
            )
        }
        val uid = (uidElem as? JsonPrimitive)?.intOrNull
        // A uid of false or 0 gives Rejected, while a uid of 2 goes on to build an Authenticated
        // result.
        if (uid == null || uid < MIN_VALID_UID) return AuthenticateResult.Rejected
        // A non-empty session_id in the body takes priority; a blank one falls back to the cookie
        // jar for serverUrl.
        val sessionIdFromBody = (resultObj["session_id"] as? JsonPrimitive)
            ?.contentOrNull
            ?.takeIf { it.isNotBlank() }
        val sessionId = sessionIdFromBody ?: resolveSessionCookie(serverUrl)
        // A missing session id does not fail the login; it is only logged and Authenticated
        // carries a null sessionId.
        if (sessionId == null) {
            logger.d(
                LOG_TAG,
                "authenticate succeeded (uid=$uid) but session_id is blank in both body and cookie",
            )
        }
        // Optional fields are null when absent or of the wrong JSON type, and rawResult keeps the
        // whole object for other readers.
        return AuthenticateResult.Authenticated(
            uid = uid,
            sessionId = sessionId,
            userContext = resultObj["user_context"] as? JsonObject,
            companyId = (resultObj["company_id"] as? JsonPrimitive)?.intOrNull,
            userCompanies = resultObj["user_companies"],
            userLogin = (resultObj["username"] as? JsonPrimitive)?.contentOrNull,
            userName = (resultObj["name"] as? JsonPrimitive)?.contentOrNull,
            isSystem = (resultObj["is_admin"] as? JsonPrimitive)?.booleanOrNull,
            rawResult = resultObj,
        )
    }

    /**
     * Matches on a substring of data.name, so "x.AccessDenied" counts, and errors without that
     * object count as other server errors.
     */
    private fun isAccessDenied(serverError: OdooApiException.ServerError): Boolean {
        val data = serverError.data as? JsonObject ?: return false
        val name = (data["name"] as? JsonPrimitive)?.contentOrNull ?: return false
        return name.contains("AccessDenied")
    }

    public companion object {
        private const val CALL_KW_PATH: String = "/web/dataset/call_kw"
        private const val AUTHENTICATE_PATH: String = "/web/session/authenticate"
        private const val JSON_RPC_VERSION: String = "2.0"
        private const val JSON_RPC_METHOD: String = "call"
        /**
         * A uid below this value means the login was refused.
         */
        private const val MIN_VALID_UID: Int = 1
        private const val SESSION_COOKIE_NAME: String = "session_id"
        private const val LOG_TAG: String = "OdooClient"
    }
}
