/*
 * Exposes the current Session as a StateFlow, with suspend calls to save, clear or reload it.
 */
package com.bririzo.merp.core.network.session

import kotlinx.coroutines.flow.StateFlow

interface SessionManager {
    val sessionState: StateFlow<Session?>
    suspend fun saveSession(session: Session)
    suspend fun clearSession()
    suspend fun currentSession(): Session?
}
