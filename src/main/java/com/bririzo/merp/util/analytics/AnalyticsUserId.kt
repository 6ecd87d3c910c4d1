package com.bririzo.merp.util.analytics

import com.bririzo.merp.util.sha256Hex

/**
 * Builds the analytics user-identifier hash from the Odoo user id, the
 * normalized server URL and the database name, so the raw id is not used
 * as the analytics user id and equal ids on different servers differ.
 */
object AnalyticsUserId {

    fun hash(odooUserId: Int, serverUrl: String?, db: String?): String {
        val server = normalizeUrl(serverUrl)
        val database = db.orEmpty()
        return sha256Hex("$odooUserId$server$database")
    }

    /**
     * Scheme, surrounding spaces, trailing slash and case are dropped, so "http" and "https" forms
     * of one server hash alike.
     */
    private fun normalizeUrl(url: String?): String {
        return url.orEmpty()
            .trim()
            .substringAfter("://")
            .removeSuffix("/")
            .lowercase()
    }
}
