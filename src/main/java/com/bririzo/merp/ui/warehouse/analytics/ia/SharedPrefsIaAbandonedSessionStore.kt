/*
 * Keeps one abandoned-session payload as a JSON string in private app preferences, converted by
 * Gson both ways. Each save replaces the earlier payload, load returns null when nothing is stored
 * or parsing fails, and clear deletes it.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SharedPrefsIaAbandonedSessionStore(context: Context) : IaAbandonedSessionStore {

    /**
     * The application context is used so the store holds no reference to a shorter-lived context.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    override fun save(payload: Map<String, Any?>) {
        // apply() updates memory at once and writes to disk in the background.
        prefs.edit().putString(KEY_PAYLOAD, gson.toJson(payload)).apply()
    }

    override fun load(): Map<String, Any>? {
        val json = prefs.getString(KEY_PAYLOAD, null) ?: return null
        // A stored payload that cannot be parsed is treated as absent.
        return runCatching {
            // Gson reads untyped JSON numbers as Double, so a saved 3 loads as 3.0.
            gson.fromJson<Map<String, Any>>(json, object : TypeToken<Map<String, Any>>() {}.type)
        }.getOrNull()
    }

    override fun clear() {
        prefs.edit().remove(KEY_PAYLOAD).apply()
    }

    private companion object {
        const val PREFS_NAME = "ia_analytics_prefs"
        const val KEY_PAYLOAD = "abandoned_session_payload"
    }
}
