package com.bririzo.merp.ui.warehouse.teammode.data

import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Builds the Retrofit [TeamModeRpcApi]. The [OkHttpClient] is passed as a provider and resolved
 * anew for every call.
 */
object TeamModeRpcApiFactory {

    // Every call passes an absolute @Url; Retrofit still requires a valid base, so this is a placeholder.
    private const val PLACEHOLDER_BASE_URL = "http://team-mode.invalid/"

    fun create(clientProvider: () -> OkHttpClient): TeamModeRpcApi =
        Retrofit
            .Builder()
            .baseUrl(PLACEHOLDER_BASE_URL)
            .callFactory { request -> clientProvider().newCall(request) }
            .build()
            .create(TeamModeRpcApi::class.java)
}
