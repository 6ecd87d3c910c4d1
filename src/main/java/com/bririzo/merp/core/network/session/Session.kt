package com.bririzo.merp.core.network.session

/**
 * Session credentials of an authenticated user.
 *
 * @param serverUrl base URL of the server
 * @param db database name
 * @param userId authenticated user id
 * @param sessionId session id value
 * @param userContext parsed user context map
 */
data class Session(
    val serverUrl: String,
    val db: String,
    val userId: Int,
    val sessionId: String,
    val userContext: Map<String, Any?>,
)
