package com.bririzo.merp.ui.warehouse.teammode.data

import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionCookieProvider
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Owns the OkHttp clients used by Team Mode (WS socket vs JSON-RPC) and
 * picks the TLS-trust variant on each call based on the user's current
 * preference. Each variant is created lazily on first use and then reused;
 * the RPC clients are derived from the matching socket client.
 *
 * Invariant: the `trust_all` variant is only returned when [trustAllProvider]
 * reports that the user has opted in.
 */
internal class TeamModeHttpClients(
    cookieProvider: TeamModeSessionCookieProvider,
    deviceId: () -> String,
    private val trustAllProvider: () -> Boolean,
) {
    private val plainSocket: Lazy<OkHttpClient> = lazy {
        TeamModeHttpClientFactory.create(cookieProvider, deviceId, trustAll = false)
    }
    private val trustAllSocket: Lazy<OkHttpClient> = lazy {
        TeamModeHttpClientFactory.create(cookieProvider, deviceId, trustAll = true)
    }
    /**
     * Building an RPC client also builds its matching socket client.
     */
    private val plainRpc: Lazy<OkHttpClient> = lazy { plainSocket.value.toRpcClient() }
    private val trustAllRpc: Lazy<OkHttpClient> = lazy { trustAllSocket.value.toRpcClient() }

    /**
     * The preference is read on every call, so toggling it switches variants on the next call; a
     * variant once built stays cached.
     */
    fun socketClient(): OkHttpClient =
        if (trustAllProvider()) trustAllSocket.value else plainSocket.value

    fun rpcClient(): OkHttpClient =
        if (trustAllProvider()) trustAllRpc.value else plainRpc.value

    /**
     * newBuilder keeps the socket client's connection pool, cookie provider and device id, so only
     * the read and write timeouts differ: 30 seconds each.
     */
    private fun OkHttpClient.toRpcClient(): OkHttpClient = newBuilder()
        .readTimeout(RPC_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(RPC_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    private companion object {
        const val RPC_TIMEOUT_SECONDS = 30L
    }
}
