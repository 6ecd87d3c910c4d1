package com.bririzo.merp.ui.warehouse.teammode.data

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionCookieProvider
import java.util.Date
import org.apache.http.cookie.Cookie

/**
 * Legacy session bridge.
 *
 * Builds a [TeamModeSessionCookieProvider] that, at request time, looks up the freshest
 * unexpired `session_id` cookie for the host from the legacy cookie store (reached via
 * `ErpService.getInstance().cookieStore`). [fromLegacyStack] additionally falls back to the
 * in-memory `ErpSession` `sessionId`; if neither exists the provider returns null.
 *
 * [sessionIdCookie] returns only the cookie value — no cookie parsing happens here.
 *
 * @param cookiesProvider returns the current legacy cookies.
 */
class LegacySessionCookieBridge(
    private val cookiesProvider: () -> List<Cookie>,
) : TeamModeSessionCookieProvider {

    /**
     * Returns the `session_id` value for [host] from the legacy cookie store, or null when
     * there is no matching non-empty cookie.
     *
     * Cookie selection:
     *  1. name == `session_id`
     *  2. not expired at [Date]
     *  3. domain matches [host] (an empty domain counts as a host-only cookie → matches)
     *  4. if more than one survives, the latest expiry wins (then the first encountered).
     */
    override fun sessionIdCookie(host: String): String? {
        // One timestamp for the whole pass, so every cookie is tested for expiry against the same
        // instant.
        val now = Date()
        return cookiesProvider()
            .asSequence()
            .filter { it.name == SESSION_COOKIE_NAME }
            .filter { it.isExpired(now).not() }
            .filter { domainMatches(host, it.domain) }
            // Latest expiry wins (null expiry = session cookie → treat as later than any date).
            .maxByOrNull { it.expiryDate?.time ?: Long.MAX_VALUE }
            ?.value
            ?.takeIf { it.isNotEmpty() }
    }

    /**
     * Whether a cookie scoped to [domain] applies to [host]. An absent/empty domain is host-only →
     * always applies. A `.example.com` domain applies to subdomains + the apex; otherwise the
     * domain must equal the host.
     */
    private fun domainMatches(host: String, domain: String?): Boolean {
        if (domain.isNullOrEmpty()) return true
        val normalised = domain.removePrefix(".")
        // This checks the raw domain. Without a leading dot the match must be exact, so
        // "example.com" does not cover "a.example.com".
        return if (domain.startsWith(".")) {
            // The suffix keeps its dot: ".example.com" matches "example.com" and "a.example.com"
            // but not "badexample.com".
            host.equals(normalised, ignoreCase = true) ||
                host.endsWith(".$normalised", ignoreCase = true)
        } else {
            host.equals(domain, ignoreCase = true)
        }
    }

    companion object {
        /**
         * Name matching is case-sensitive, so a cookie named "Session_Id" is ignored.
         */
        private const val SESSION_COOKIE_NAME = "session_id"

        /** Bridge wired to the live `ErpService` cookie store. */
        fun fromLegacyStack(): TeamModeSessionCookieProvider = LegacySessionCookieBridge(
            cookiesProvider = {
                runCatching { ErpService.getInstance() }.getOrNull()?.cookieStore?.cookies
                    ?: emptyList()
            },
        ).let { bridge ->
            // Wrap so the in-memory ErpSession id is used when no stored cookie matches.
            object : TeamModeSessionCookieProvider {
                // The session id is used only when the store has no usable cookie, including a
                // matching cookie with an empty value. A failing getInstance() gives null instead
                // of throwing.
                override fun sessionIdCookie(host: String): String? = bridge.sessionIdCookie(host)
                    ?: runCatching { ErpService.getInstance() }.getOrNull()
                        ?.session
                        ?.sessionId
                        ?.takeIf { it.isNotEmpty() }
            }
        }
    }
}
