package com.bririzo.merp.core.network.client

import kotlinx.serialization.json.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Internal Retrofit interface for Odoo JSON-RPC calls.
 *
 * Both endpoints use POST with a JSON body.
 *
 * Callers supply the full absolute URL via the [url] parameter, bypassing Retrofit's
 * base URL resolution.
 */
internal interface OdooRpcApi {

    @Streaming
    @POST
    fun authenticate(
        @Url url: String,
        @Body envelope: JsonObject,
    ): Call<ResponseBody>

    @Streaming
    @POST
    fun callKw(
        @Url url: String,
        @Body envelope: JsonObject,
    ): Call<ResponseBody>
}
