/*
 * Resolves the operation-type setting from JSON strings held in local preferences, and saves edits
 * both locally and to the remote source. Reads prefer the per-user JSON when the local-settings
 * flag is on, and otherwise fall back to the global JSON. A blank stored string reads as null.
 * Updates write pretty-printed JSON locally before the remote call, so the local copy changes even
 * when that call fails.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bririzo.merp.model.OperationTypeSetting
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource
import com.bririzo.merp.ui.warehouse.source.SettingsRemoteDataSource

class OperationTypeSettingsRepositoryImpl(
    private val preferencesLocalDataSource: PreferencesLocalDataSource,
    private val settingsRemoteDataSource: SettingsRemoteDataSource,
) : OperationTypeSettingsRepository {

    override fun getOperationTypeSetting(): OperationTypeSetting? {
        if (useLocalUserDeviceSettings()) {
            // A blank user entry yields null, so the global entry is used; if both are blank the
            // result is null.
            return getVentorUserSettings() ?: getVentorGlobalSettings()
        }
        return getVentorGlobalSettings()
    }

    override fun useLocalUserDeviceSettings(): Boolean {
        // Defaults to true when the preference has never been stored.
        return preferencesLocalDataSource.getBoolean(
            "merp_menu_use_local_user_device_settings",
            true
        )
    }

    override suspend fun updateOperationTypeSettings(operationTypeSetting: OperationTypeSetting): Try<OperationTypeSetting> {
        val json = GsonBuilder().setPrettyPrinting().create().toJson(operationTypeSetting)
        preferencesLocalDataSource.updateString("ventor_user_settings", json)
        // The local write above stays in place whatever this call returns.
        return when (val result = settingsRemoteDataSource.updateVentorUserSettings(operationTypeSetting)) {
            is Try.Success -> {
                try {
                    // The cast throws if the remote value is not a Boolean, which turns a success
                    // into Try.Error. A false value still counts as success and returns the
                    // submitted setting.
                    result.value as Boolean
                    val value = operationTypeSetting
                    Try.Success(value)
                } catch (e: Throwable) {
                    Try.Error(e)
                }
            }

            is Try.Error -> result
        }
    }

    private fun getVentorUserSettings(): OperationTypeSetting? {
        val jsonData =
            preferencesLocalDataSource.getString("ventor_user_settings", "")
        if (jsonData.isBlank()) {
            return null
        }
        return Gson().fromJson(jsonData, OperationTypeSetting::class.java)
    }

    private fun getVentorGlobalSettings(): OperationTypeSetting? {
        val jsonData =
            preferencesLocalDataSource.getString("ventor_global_settings", "")
        if (jsonData.isBlank()) {
            return null
        }
        return Gson().fromJson(jsonData, OperationTypeSetting::class.java)
    }
}
