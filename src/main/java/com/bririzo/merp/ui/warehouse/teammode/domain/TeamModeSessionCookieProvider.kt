package com.bririzo.merp.ui.warehouse.teammode.domain

/**
 * Resolves the `session_id` cookie value (just the value, no name, no attributes) for one host.
 */
interface TeamModeSessionCookieProvider {
    /**
     * Null means no cookie value is available for host.
     */
    fun sessionIdCookie(host: String): String?
}
