/*
 * Cookie reads and writes that SharedCookieJar delegates to.
 */
package com.bririzo.merp.core.network.session

import okhttp3.Cookie

interface LegacyCookieBridge {
    fun readAll(): List<Cookie>
    fun write(cookie: Cookie)
}
