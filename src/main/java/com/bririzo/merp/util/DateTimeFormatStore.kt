/*
 * Keeps one DateTimeFormats in memory and in private SharedPreferences as Gson JSON, parsing it
 * lazily on first read. Stores and clears update the cache and the saved JSON together, under the
 * object's lock.
 */
package com.bririzo.merp.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object DateTimeFormatStore {

    private const val PREFS_NAME = "ventor_translation"
    private const val KEY_DATE_TIME_FORMAT_JSON = "date_time_format"

    /**
     * Volatile so the unlocked first check sees values written inside the lock.
     */
    @Volatile
    private var cached: DateTimeFormats? = null

    fun getActiveDateTimeFormat(context: Context): DateTimeFormats? {
        cached?.let { return it }

        synchronized(this) {
            // Checked again under the lock so concurrent first reads parse the JSON only once.
            cached?.let { return it }
            // A missing key returns null without caching, so later reads check the preferences
            // again.
            val json = prefs(context).getString(KEY_DATE_TIME_FORMAT_JSON, null) ?: return null
            cached = GsonHelper.getGson().fromJson(json, DateTimeFormats::class.java)
            return cached
        }
    }

    fun storeDateTimeFormat(context: Context, dateTimeFormats: DateTimeFormats) {
        synchronized(this) {
            cached = dateTimeFormats
            prefs(context).edit {
                putString(KEY_DATE_TIME_FORMAT_JSON, GsonHelper.getGson().toJson(dateTimeFormats))
            }
        }
    }

    fun clear(context: Context) {
        synchronized(this) {
            cached = null
            prefs(context).edit {
                remove(KEY_DATE_TIME_FORMAT_JSON)
            }
        }
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
