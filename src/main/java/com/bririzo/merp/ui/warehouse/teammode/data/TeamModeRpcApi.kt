package com.bririzo.merp.ui.warehouse.teammode.data

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Retrofit interface for the Team Mode RPC facade. The method returns the raw [ResponseBody]
 * so the caller can read the actual HTTP code and body itself.
 */
interface TeamModeRpcApi {

    @POST
    fun call(
        @Url url: String,
        @Body body: RequestBody,
    ): Call<ResponseBody>
}
