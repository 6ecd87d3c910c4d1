package com.bririzo.merp.core.network.client

import com.bririzo.merp.core.network.report.HttpTraceSink
import com.bririzo.merp.core.network.report.ReportModeHttpInterceptor
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.CookieJar
import okhttp3.OkHttpClient

/**
 * Builds the app's [OkHttpClient]: the shared cookie jar, the report-mode trace interceptor and,
 * when the user chose to connect anyway, trust in every certificate.
 */
object OkHttpClientFactory {

    fun build(cookieJar: CookieJar, ignoreSSL: Boolean, traceSink: HttpTraceSink): OkHttpClient =
        OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .addInterceptor(ReportModeHttpInterceptor(traceSink))
            .apply { if (ignoreSSL) trustAllCertificates() }
            .build()
}

/**
 * Accepts every server certificate and host name, as the legacy client does with "connect anyway".
 */
fun OkHttpClient.Builder.trustAllCertificates(): OkHttpClient.Builder {
    val trustManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }
    val sslContext = SSLContext.getInstance("TLS")
    sslContext.init(null, arrayOf(trustManager), SecureRandom())
    return sslSocketFactory(sslContext.socketFactory, trustManager).hostnameVerifier { _, _ -> true }
}
