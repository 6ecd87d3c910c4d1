package com.bririzo.merp.ui.warehouse.teammode.data

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * Persistent device UUID for the `X-Ventor-Device-Id` header.
 *
 * Generated once on first use and persisted in dedicated SharedPreferences so it survives app
 * restarts and session expiry — it identifies the device, not the login session. Access is
 * `@Synchronized` so concurrent first-callers never persist two different ids.
 *
 * Use [create] with a [Context]; the constructor takes a [SharedPreferences] directly.
 */
class DeviceIdProvider constructor(private val prefs: SharedPreferences) {

    /** Returns the stable device id, generating + persisting it on first call. */
    @Synchronized
    fun deviceId(): String {
        val existing = prefs.getString(KEY_DEVICE_ID, null)
        if (existing != null) return existing
        // A random UUID in its 36-character text form, so no two devices are expected to share it.
        val generated = UUID.randomUUID().toString()
        // apply() writes to disk in the background, but later reads in this process already see
        // the new value, so repeated calls return the same id.
        prefs.edit().putString(KEY_DEVICE_ID, generated).apply()
        return generated
    }

    companion object {
        internal const val PREFS_FILE: String = "teamwork_device"
        internal const val KEY_DEVICE_ID: String = "teamwork_device_id"

        /** Factory — dedicated prefs file in the application context. */
        fun create(context: Context): DeviceIdProvider =
            DeviceIdProvider(storage(context.applicationContext))

        /** The dedicated persistent store. */
        internal fun storage(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
    }
}
