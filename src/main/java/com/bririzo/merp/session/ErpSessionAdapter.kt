package com.bririzo.merp.session

import android.content.Context

import com.bririzo.merp.core.network.session.Session
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.ErpSession
import com.bririzo.merp.util.ErpPreference

import java.util.HashMap

import kotlin.collections.emptyMap

/**
 * Reads the current erp [ErpService] session into a [Session], or null when there
 * is no service, no session or an empty session. Missing values fall back to
 * empty strings, a user id of -1 and an empty context.
 */
fun readErpSession(): Session? {
    // A failing getInstance counts as having no session, not as an error.
    val service = runCatching { ErpService.getInstance() }.getOrNull() ?: return null
    val session = service.session ?: return null
    if (session.isEmpty) return null
    return Session(
        serverUrl = ErpPreference.getServerUrl(service.application as Context) ?: "",
        db = session.db ?: "",
        userId = session.userId ?: -1,
        sessionId = session.sessionId ?: "",
        userContext = session.userContext ?: emptyMap(),
    )
}

/** Persists [session] (or clears it when null) into the erp [ErpService] + prefs. */
fun writeErpSession(session: Session?) {
    val service = ErpService.getInstance()
    if (session == null) {
        service.session = null
        return
    }
    ErpPreference.setServerUrl(session.serverUrl, service.application as Context)
    val erpSession = ErpSession().apply {
        db = session.db
        sessionId = session.sessionId
        // Copies the context. A "uid" already in it wins over session.userId.
        userContext = HashMap(session.userContext).also { ctx ->
            if (!ctx.containsKey("uid")) ctx["uid"] = session.userId
        }
    }
    service.session = erpSession
}
