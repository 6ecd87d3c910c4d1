package com.bririzo.merp.ui.warehouse.teammode.data

import com.bririzo.merp.core.network.client.trustAllCertificates
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionCookieProvider
import okhttp3.OkHttpClient

/**
 * Builds the Team Mode socket client: the legacy session cookie and the device id header on every
 * request; [trustAll] accepts every certificate.
 */
internal object TeamModeHttpClientFactory {

    fun create(
        cookieProvider: TeamModeSessionCookieProvider,
        deviceId: () -> String,
        trustAll: Boolean,
    ): OkHttpClient = OkHttpClient.Builder()
        .cookieJar(TeamModeCookieJar(cookieProvider))
        .addInterceptor(DeviceIdHeaderInterceptor(deviceId))
        .apply { if (trustAll) trustAllCertificates() }
        .build()
}
