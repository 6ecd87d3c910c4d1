/*
 * Shows the sound and vibration settings screen from XML and locks the whole screen, with a long
 * toast, when ErpPreference does not allow setting changes. It shows or hides the two focus
 * switches depending on the server version check, and picks the layout of the expected-barcode
 * vibration switch to match. Between onResume and onPause it listens to the screen's shared
 * preferences and reports each known switch change through eventMainSetting. The toast is kept so
 * onStop can cancel it.
 */
package com.bririzo.merp.ui.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.analytics.Events.eventMainSetting
import com.bririzo.merp.util.ErpPreference

class SoundAndVibrationSettingsFragment : PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Stays null unless the screen was locked in onCreatePreferences; onStop cancels it and clears
     * it so a leftover toast does not outlive the screen.
     */
    private var toast: Toast? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_sound_vibration, rootKey)
        // The screen is still inflated and only disabled, so the user sees the current values but
        // cannot toggle them.
        if (!ErpPreference.isAllowChangingSetting(requireContext())) {
            preferenceScreen?.isEnabled = false
            toast = Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG)
                    .also {
                        it.show()
                    }
        }

        val activateFocusSound = findPreference<SwitchPreference>("activate_focus_sound")
        val activateFocusVibration = findPreference<SwitchPreference>("activate_focus_vibration")
        val activateExpectedBarcodeVibration = findPreference<SwitchPreference>("activate_expected_barcode_vibration")
        // The expected-barcode vibration switch gets a different item layout depending on whether
        // the focus switches are shown, so its framing matches the switches visible next to it.
        if(ErpService.getInstance().isV15AndHigher()) {
            activateFocusSound?.isVisible = true
            activateFocusVibration?.isVisible = true

            activateExpectedBarcodeVibration?.setLayoutResource(R.layout.preference_category_item)
        } else {
            activateFocusSound?.isVisible = false
            activateFocusVibration?.isVisible = false

            activateExpectedBarcodeVibration?.setLayoutResource(R.layout.preference_category_item_bottom)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means changes made while the fragment is
        // not resumed produce no events.
        preferenceScreen?.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen?.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        toast?.cancel()
        toast = null
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A null key is possible when preferences are cleared, so nothing is reported in that
        // case.
        if (sharedPreferences == null || key == null) return
        when (key) {
            "activate_vibration" -> {
                // The default in getBoolean only applies when the key is absent. It is true for
                // activate_sound and activate_expected_barcode_sound and false for the rest, so
                // removing activate_sound reports sound_mode_on. Keys not listed here send no
                // event.
                eventMainSetting(if (sharedPreferences.getBoolean(key, false))
                    "vibration_mode_on" else "vibration_mode_off")
            }
            "activate_sound" -> {
                eventMainSetting(if (sharedPreferences.getBoolean(key, true)) "sound_mode_on" else "sound_mode_off")
            }
            "activate_scanned_more_than_planned_sound" -> {
                eventMainSetting(if (sharedPreferences.getBoolean(key, false))
                    "scanned_more_than_planned_sound_mode_on" else "scanned_more_than_planned_sound_mode_off")
            }
            "activate_scanned_more_than_planned_vibration" -> {
                eventMainSetting(if (sharedPreferences.getBoolean(key, false))
                    "scanned_more_than_planned_vibration_mode_on" else "scanned_more_than_planned_vibration_mode_off")
            }
            "activate_expected_barcode_sound" -> {
                eventMainSetting(if (sharedPreferences.getBoolean(key, true))
                    "expected_barcode_sound_mode_on" else "expected_barcode_sound_mode_off")
            }
            "activate_expected_barcode_vibration" -> {
                eventMainSetting(if (sharedPreferences.getBoolean(key, false))
                    "expected_barcode_vibration_mode_on" else "expected_barcode_vibration_mode_off")
            }
            "activate_focus_sound" -> {
                eventMainSetting(if (sharedPreferences.getBoolean(key, false))
                    "focus_sound_mode_on" else "focus_sound_mode_off")
            }
            "activate_focus_vibration" -> {
                eventMainSetting(if (sharedPreferences.getBoolean(key, false))
                    "focus_vibration_mode_on" else "focus_vibration_mode_off")
            }
        }
    }
}
