package com.bririzo.merp.session

import com.bririzo.merp.core.network.session.LegacyCookieBridge

import java.util.Date

import okhttp3.Cookie

import org.apache.http.client.CookieStore
import org.apache.http.impl.cookie.BasicClientCookie

/**
 * Adapts an Apache [CookieStore] to the connector's [LegacyCookieBridge].
 *
 * The store is resolved through [storeProvider] on every read and write.
 */
class PersistentCookieStoreBridge(
    private val storeProvider: () -> CookieStore,
) : LegacyCookieBridge {

    override fun readAll(): List<Cookie> {
        // Every cookie is checked against this one moment in time.
        val now = Date()
        return storeProvider().cookies
            .filter { !it.isExpired(now) }
            .mapNotNull { it.toOkHttp() }
    }

    override fun write(cookie: Cookie) {
        storeProvider().addCookie(cookie.toApache())
    }
}

/** Convert a persisted Apache cookie to an OkHttp [Cookie], or null if invalid. */
fun org.apache.http.cookie.Cookie.toOkHttp(): Cookie? {
    val cookieName = name ?: return null
    val domainValue = domain ?: return null
    // The Builder throws on an invalid name, value or domain. That failure becomes null, and
    // readAll then drops the cookie.
    return runCatching {
        Cookie.Builder()
            .name(cookieName)
            .value(value ?: "")
            .path(path ?: "/")
            .apply {
                // A leading dot marks a domain cookie that also matches subdomains, so the dot is
                // dropped for OkHttp. Without it the cookie is host-only.
                if (domainValue.startsWith(".")) domain(domainValue.removePrefix(".")) else hostOnlyDomain(domainValue)
            }
            .apply { expiryDate?.let { expiresAt(it.time) } }
            .apply { if (isSecure) secure() }
            .build()
    }.getOrNull()
}

/** Convert an OkHttp [Cookie] back to the Apache form the store understands. */
fun Cookie.toApache(): org.apache.http.cookie.Cookie {
    val basic = BasicClientCookie(name, value)
    // Reverses that mapping: host-only cookies get no dot, so a cookie keeps its host-only flag
    // when it is written and read back.
    basic.domain = if (hostOnly) domain else ".$domain"
    basic.path = path
    // Session cookies get no expiry date, so the store keeps them without expiry.
    if (persistent) basic.expiryDate = Date(expiresAt)
    basic.setSecure(secure)
    return basic
}
