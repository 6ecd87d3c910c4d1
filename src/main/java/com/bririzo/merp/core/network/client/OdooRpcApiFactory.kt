package com.bririzo.merp.core.network.client

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds a [OdooRpcApi] Retrofit instance that reuses the supplied [OkHttpClient].
 *
 * Base URL is a placeholder — callers always supply the full URL via @Url.
 */
internal object OdooRpcApiFactory {

    private const val PLACEHOLDER_BASE_URL = "http://localhost/"
    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * Reuses the given client, so its configuration and connection pool also apply to RPC calls.
     */
    fun create(okHttpClient: OkHttpClient, json: Json): OdooRpcApi =
        Retrofit.Builder()
            .baseUrl(PLACEHOLDER_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(json.asConverterFactory(JSON_MEDIA_TYPE))
            .build()
            .create(OdooRpcApi::class.java)
}
