/*
 * Reads and writes string and boolean values in the given SharedPreferences, falling back to
 * caller-supplied defaults.
 */
package com.bririzo.merp.ui.warehouse.source

import android.content.SharedPreferences

/**
 * Thin wrapper around [SharedPreferences] for warehouse-settings values.
 */
class PreferencesLocalDataSource(private val sharedPreferences: SharedPreferences) {

    fun updateString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getString(key: String, default: String): String {
        // The elvis fallback also covers a null from getString, so callers always get a non-null
        // string.
        return sharedPreferences.getString(key, default) ?: default
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, default)
    }
}
