package com.bririzo.merp.core.network.session

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookie jar that reads and writes cookies through a [LegacyCookieBridge].
 * Only cookies matching the request URL are sent.
 */
class SharedCookieJar(
    private val bridgeProvider: () -> LegacyCookieBridge,
) : CookieJar {

    /**
     * The provider is called on every load and save, so a replaced bridge takes effect on the next
     * call.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        bridgeProvider().readAll().filter { it.matches(url) }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val bridge = bridgeProvider()
        // Cookies are written one by one in response order, with no URL filtering on save.
        cookies.forEach(bridge::write)
    }
}
