package com.bririzo.merp.ui.warehouse.teammode.data

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * Preference-backed Team Mode device settings.
 *
 * [shouldPromptForDeviceLabel] turns true only when [isDeviceLabelRequiredOnFirstLaunch] is set and
 * no [deviceLabel] has been stored yet.
 */
class TeamModeDeviceSettings(
    private val prefs: SharedPreferences,
) {

    /** Device label; stored trimmed. */
    var deviceLabel: String
        get() = prefs.getString(KEY_DEVICE_LABEL, "").orEmpty()
        set(value) = prefs.edit().putString(KEY_DEVICE_LABEL, value.trim()).apply()

    /** Whether a [deviceLabel] must be provided on first launch. */
    val isDeviceLabelRequiredOnFirstLaunch: Boolean
        get() = prefs.getBoolean(KEY_REQUIRE_DEVICE_LABEL, false)

    /**
     * An absent key reads as false, so the feature stays off until the preference is written.
     */
    val isFeatureEnabled: Boolean
        get() = prefs.getBoolean(KEY_FEATURE_ENABLED, false)

    /** True only when the launch prompt should fire: mandatory flag set and no label yet stored. */
    fun shouldPromptForDeviceLabel(): Boolean =
        isDeviceLabelRequiredOnFirstLaunch && deviceLabel.isBlank()

    companion object {
        // The label is trimmed on write, so a whitespace-only label reads back empty and still
        // counts as blank for shouldPromptForDeviceLabel.
        const val KEY_DEVICE_LABEL = "teamwork_device_label"
        // An absent key reads as false, so the label prompt never fires until this flag is set.
        const val KEY_REQUIRE_DEVICE_LABEL = "teamwork_require_device_label"
        const val KEY_FEATURE_ENABLED = "teamwork_feature_enabled"

        /** Production instance over the app's default [PreferenceManager] shared preferences. */
        fun default(context: Context): TeamModeDeviceSettings =
            TeamModeDeviceSettings(
                prefs = PreferenceManager.getDefaultSharedPreferences(context),
            )
    }
}
