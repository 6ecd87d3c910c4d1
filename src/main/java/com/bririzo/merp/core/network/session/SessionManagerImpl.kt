/*
 * Keeps an in-memory StateFlow copy of a session persisted through the reader and writer
 * callbacks. Each save or clear writes first and then updates the flow, so a writer that throws
 * leaves the state unchanged.
 */
package com.bririzo.merp.core.network.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * [SessionManager] implementation whose persistence is delegated to the supplied
 * reader and writer callbacks.
 */
class SessionManagerImpl(
    private val reader: () -> Session?,
    private val writer: (Session?) -> Unit,
) : SessionManager {

    /**
     * Stays null until currentSession, saveSession or clearSession runs.
     */
    private val _state = MutableStateFlow<Session?>(null)
    override val sessionState: StateFlow<Session?> = _state.asStateFlow()

    override suspend fun currentSession(): Session? =
        reader().also { _state.value = it }

    override suspend fun saveSession(session: Session) {
        writer(session)
        _state.value = session
    }

    override suspend fun clearSession() {
        writer(null)
        _state.value = null
    }
}
