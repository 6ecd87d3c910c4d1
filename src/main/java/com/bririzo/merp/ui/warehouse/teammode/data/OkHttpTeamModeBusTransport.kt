package com.bririzo.merp.ui.warehouse.teammode.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.bririzo.merp.ui.warehouse.teammode.domain.BusEnvelope
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeBusTransport
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionCookieProvider
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeTransportEvent
import com.bririzo.merp.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.net.HttpURLConnection

/**
 * [TeamModeBusTransport] over the server's `/websocket` bus endpoint.
 *
 * - The socket is opened only when a session cookie is available for the server host;
 *   otherwise [TeamModeTransportEvent.AuthFailed] is emitted.
 * - On open, a `{"event_name":"subscribe","data":{"channels":[channel],"last":<cursor>}}`
 *   frame is sent and [TeamModeTransportEvent.Opened] is emitted.
 * - Each arriving frame is a JSON array of `{id, message:{type, payload}}`; malformed items
 *   are dropped with a warning. The cursor advances by the highest envelope id emitted.
 * - Every [resubscribeIntervalMillis] `subscribe` is re-sent with the current cursor.
 *
 * Socket, channel and heartbeat state are guarded by [lock]. Reconnecting is left to the
 * owner, who calls [connect] again.
 */
class OkHttpTeamModeBusTransport(
    private val clientProvider: () -> OkHttpClient,
    /**
     * Current server base URL, re-read on every handshake; `null`/blank →
     * [TeamModeTransportEvent.ConnectionLost].
     */
    private val serverUrlProvider: () -> String?,
    private val cookieProvider: TeamModeSessionCookieProvider,
    envelopeBufferCapacity: Int = ENVELOPE_BUFFER,
    private val resubscribeIntervalMillis: Long = RESUBSCRIBE_INTERVAL_MILLIS,
    private val heartbeatScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : TeamModeBusTransport {

    /**
     * With replay 0 and no collector, tryEmit returns true and the value is simply dropped, so
     * onMessage checks subscriptionCount itself. With a collector, tryEmit returns false once the
     * buffer is full, and nothing waits.
     */
    private val _envelopes = MutableSharedFlow<BusEnvelope>(
        replay = 0,
        extraBufferCapacity = envelopeBufferCapacity,
        onBufferOverflow = BufferOverflow.SUSPEND,
    )

    override val envelopes: SharedFlow<BusEnvelope> = _envelopes.asSharedFlow()

    /**
     * DROP_OLDEST makes tryEmit always succeed, so emitting events never blocks the caller or the
     * OkHttp thread.
     */
    private val _transportEvents = MutableSharedFlow<TeamModeTransportEvent>(
        replay = 0,
        extraBufferCapacity = EVENT_BUFFER,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    override val transportEvents: SharedFlow<TeamModeTransportEvent> =
        _transportEvents.asSharedFlow()

    /** Guards [webSocket], [subscribedChannel], [heartbeatJob]. */
    private val lock = Any()

    private var webSocket: WebSocket? = null
    private var subscribedChannel: String? = null
    private var heartbeatJob: Job? = null

    /**
     * Set when a frame arrived while [envelopes] had no subscriber, so its envelopes were
     * not emitted and the cursor was not advanced. The next frame that finds a subscriber
     * re-sends `subscribe` with [lastNotificationId] instead of emitting, so the skipped
     * envelopes are delivered again. Cleared on that re-send and on open.
     */
    @Volatile
    private var envelopesSkipped: Boolean = false

    /**
     * Highest emitted notification id, sent as the `last` watermark. Survives reconnects;
     * reset only by a channel switch.
     */
    @Volatile
    private var lastNotificationId: Long = 0

    override fun connect(channel: String) {
        val baseUrl = serverBaseUrl()
        // Only http/https base URLs parse here; anything else yields null and ConnectionLost.
        val wsUrl = baseUrl?.let { "$it/websocket".toHttpUrlOrNull() }
        if (baseUrl == null || wsUrl == null) {
            _transportEvents.tryEmit(
                TeamModeTransportEvent.ConnectionLost(IllegalStateException("Server URL is not configured")),
            )
            return
        }
        // Checked before taking the lock, so a missing cookie opens no socket and leaves channel
        // and cursor untouched.
        if (cookieProvider.sessionIdCookie(wsUrl.host) == null) {
            _transportEvents.tryEmit(TeamModeTransportEvent.AuthFailed)
            return
        }

        synchronized(lock) {
            // A live socket holds the channel's cursor: switching requires an explicit
            // disconnect first. The same channel with a live socket is a no-op.
            val current = webSocket
            if (current != null) {
                // Throws IllegalStateException for a different channel while a socket is live.
                check(channel == subscribedChannel) {
                    "Team Mode bus: $subscribedChannel is connected, disconnect before subscribing to $channel"
                }
            } else {
                if (channel != subscribedChannel) {
                    // Genuine channel switch: the watermark belongs to the old channel.
                    subscribedChannel = channel
                    lastNotificationId = 0
                }
                // Cancels a heartbeat left by a socket that was cleared earlier.
                stopHeartbeat()
                val request = Request.Builder()
                    .url(wsUrl)
                    .header("Origin", baseUrl)
                    .build()
                // Assigned under the lock. Listener callbacks go through isCurrent, which takes
                // the same lock, so they only run once this socket is current.
                webSocket = clientProvider().newWebSocket(request, SessionSocketListener(channel))
            }
        }
    }

    override fun disconnect() {
        synchronized(lock) {
            stopHeartbeat()
            webSocket?.close(NORMAL_CLOSURE_CODE, null)
            // Clear immediately too: frames and terminal callbacks from the closing socket
            // are ignored once the instance is no longer current.
            webSocket = null
        }
    }

    /**
     * Re-sends the cursor-bearing `subscribe` every [resubscribeIntervalMillis] until the
     * socket is replaced or the job cancelled.
     */
    private fun startHeartbeat(socket: WebSocket, channel: String) {
        synchronized(lock) {
            heartbeatJob?.cancel()
            // The loop captures this socket and stops itself once another socket replaces it.
            heartbeatJob = heartbeatScope.launch {
                while (isActive) {
                    delay(resubscribeIntervalMillis)
                    if (!isCurrent(socket)) return@launch
                    socket.send(subscribeFrame(channel, lastNotificationId))
                }
            }
        }
    }

    private fun stopHeartbeat() {
        // Callers hold lock.
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    private fun serverBaseUrl(): String? =
        serverUrlProvider()?.trim()?.trimEnd('/')?.ifEmpty { null }

    /** A signal from a socket that was already replaced or cleared is noise. */
    private fun isCurrent(socket: WebSocket): Boolean = synchronized(lock) { webSocket === socket }

    /** Clears the current socket on a terminal signal; false = stale instance. */
    private fun clearIfCurrent(socket: WebSocket): Boolean = synchronized(lock) {
        val current = webSocket === socket
        if (current) {
            stopHeartbeat()
            webSocket = null
        }
        current
    }

    private fun subscribeFrame(channel: String, last: Long): String =
        JsonObject().apply {
            addProperty("event_name", "subscribe")
            add("data", JsonObject().apply {
                add("channels", JsonArray().apply { add(channel) })
                addProperty("last", last)
            })
        }.toString()

    private fun parseFrame(text: String, channel: String): List<BusEnvelope> {
        val element = runCatching { JsonParser.parseString(text) }.getOrNull()
        if (element != null && element.isJsonArray) {
            return element.asJsonArray.mapNotNull { parseEnvelope(it, channel) }
        }
        Logger.w("mERP", "Team Mode bus: unexpected frame, skipping")
        return emptyList()
    }

    private fun parseEnvelope(element: JsonElement, channel: String): BusEnvelope? {
        val envelope = element.asJsonObjectOrNull()
        // Only JSON numbers count, so a string id like "5" makes the envelope malformed.
        val id = envelope?.get("id")?.asLongOrNull()
        val message = envelope?.get("message")?.asJsonObjectOrNull()
        val type = message?.get("type")?.asStringOrNull()
        if (id != null && type != null) {
            // A missing or non-object payload becomes an empty object, so the envelope is still
            // delivered.
            val payload = message?.get("payload")?.asJsonObjectOrNull() ?: JsonObject()
            return BusEnvelope(id, channel, type, payload)
        }
        Logger.w("mERP", "Team Mode bus: malformed envelope, skipping")
        return null
    }

    private fun JsonElement.asJsonObjectOrNull(): JsonObject? =
        if (isJsonObject) asJsonObject else null

    private fun JsonElement.asLongOrNull(): Long? =
        if (isJsonPrimitive && asJsonPrimitive.isNumber) asJsonPrimitive.asLong else null

    private fun JsonElement.asStringOrNull(): String? =
        if (isJsonPrimitive && asJsonPrimitive.isString) asJsonPrimitive.asString else null

    private inner class SessionSocketListener(
        private val channel: String,
    ) : WebSocketListener() {

        // Open → subscribe with the current cursor → heartbeat → Opened signal.
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (!isCurrent(webSocket)) return
            // The subscribe below already re-requests from the cursor, so an earlier skip needs no
            // separate re-send.
            envelopesSkipped = false
            webSocket.send(subscribeFrame(channel, lastNotificationId))
            startHeartbeat(webSocket, channel)
            _transportEvents.tryEmit(TeamModeTransportEvent.Opened)
        }

        // Parses the bulk frame, emits each well-formed envelope and advances the cursor.
        // Runs on the OkHttp reader thread: only tryEmit, no blocking.
        override fun onMessage(webSocket: WebSocket, text: String) {
            if (!isCurrent(webSocket)) return
            val envelopes = parseFrame(text, channel)
            // A frame with no valid envelopes leaves the cursor and skip flag unchanged.
            if (envelopes.isEmpty()) return
            // No collector: the envelopes would be lost, so the cursor is kept for
            // re-delivery.
            val skipped = _envelopes.subscriptionCount.value == 0
            if (skipped) {
                envelopesSkipped = true
                Logger.w("mERP", "Team Mode bus: no subscriber, keeping cursor for re-delivery")
                return
            }
            // A collector is back after a skip: re-request from the kept cursor so the
            // skipped envelopes arrive again, in order.
            if (envelopesSkipped) {
                envelopesSkipped = false
                // This frame is discarded, not emitted. Its envelopes lie above the kept cursor,
                // so they arrive again in the answer.
                webSocket.send(subscribeFrame(channel, lastNotificationId))
                return
            }
            for (envelope in envelopes) {
                // tryEmit fails only when the buffer is full: re-request from the cursor so
                // the rest is redelivered.
                if (!_envelopes.tryEmit(envelope)) {
                    Logger.w(
                        "mERP",
                        "Team Mode bus: envelope buffer full, re-requesting from $lastNotificationId",
                    )
                    webSocket.send(subscribeFrame(channel, lastNotificationId))
                    break
                }
                // The cursor only moves up. For ids 7 then 5 it stays at 7.
                if (envelope.id > lastNotificationId) {
                    lastNotificationId = envelope.id
                }
            }
        }

        // 401/403 → AuthFailed, anything else → ConnectionLost.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (!clearIfCurrent(webSocket)) return
            val code = response?.code
            // The response is present only when the HTTP handshake got an answer, such as a
            // rejected upgrade.
            val event = if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                TeamModeTransportEvent.AuthFailed
            } else {
                TeamModeTransportEvent.ConnectionLost(t)
            }
            _transportEvents.tryEmit(event)
        }

        // Answer the server's close so teardown completes.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // No isCurrent check: stale sockets are answered too, so their close completes.
            webSocket.close(NORMAL_CLOSURE_CODE, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // A close after disconnect finds the socket already cleared and emits nothing.
            if (!clearIfCurrent(webSocket)) return
            _transportEvents.tryEmit(TeamModeTransportEvent.ConnectionLost(null))
        }
    }

    private companion object {
        const val ENVELOPE_BUFFER = 256
        // DROP_OLDEST keeps the newest control events when no one collects.
        const val EVENT_BUFFER = 16
        const val RESUBSCRIBE_INTERVAL_MILLIS = 8_000L
        /**
         * WebSocket normal-closure status code.
         */
        const val NORMAL_CLOSURE_CODE = 1000
    }
}
