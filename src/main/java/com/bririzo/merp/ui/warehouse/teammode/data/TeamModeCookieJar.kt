/*
 * Sends one session cookie on each OkHttp request, with its value taken from the provider for the
 * request's host; cookies from responses are never kept.
 */
package com.bririzo.merp.ui.warehouse.teammode.data

import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionCookieProvider
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class TeamModeCookieJar(
    private val cookieProvider: TeamModeSessionCookieProvider,
) : CookieJar {
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // The session comes from the provider; response cookies are deliberately not stored here.
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // A null from the provider for this host sends the request with no cookies at all.
        val session = cookieProvider.sessionIdCookie(url.host) ?: return emptyList()
        // The cookie is rebuilt on every call, so a changed session value takes effect on the next
        // request.
        return listOf(
            Cookie.Builder()
                .name(SESSION_COOKIE_NAME)
                .value(session)
                .domain(url.host)
                .path("/")
                .build(),
        )
    }

    private companion object {
        const val SESSION_COOKIE_NAME = "session_id"
    }
}
