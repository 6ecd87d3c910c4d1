package com.bririzo.merp.ui.warehouse.teammode.data

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the persistent `X-Ventor-Device-Id` header on every OkHttp request.
 *
 * @param deviceId supplies the device id (from [DeviceIdProvider]); evaluated per request.
 */
class DeviceIdHeaderInterceptor(private val deviceId: () -> String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any value already set under this name, so each request carries exactly
        // one device id.
        val request = chain.request().newBuilder()
            .header(HEADER_DEVICE_ID, deviceId())
            .build()
        return chain.proceed(request)
    }

    companion object {
        const val HEADER_DEVICE_ID: String = "X-Ventor-Device-Id"
    }
}
