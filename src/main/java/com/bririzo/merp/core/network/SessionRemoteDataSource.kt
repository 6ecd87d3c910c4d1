/*
 * Declares login against a server and database, and lookup of the current session id.
 */
package com.bririzo.merp.core.network

interface SessionRemoteDataSource {
    suspend fun authenticate(serverUrl: String, db: String, login: String, password: String): Result<AuthenticateResult>
    suspend fun currentSessionId(): String?
}
