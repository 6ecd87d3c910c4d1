/*
 * Shows the manual-input preference screen. When ErpPreference reports that settings may not be
 * changed, both switches are disabled, then the whole screen, and a long toast explains why.
 */
package com.bririzo.merp.ui.settings

import android.os.Bundle
import android.widget.Toast

import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import com.bririzo.merp.R
import com.bririzo.merp.util.ErpPreference

class ManualInputSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_manual_input, rootKey)
        val isAllowed: Boolean = ErpPreference.isAllowChangingSetting(activity)

        // findPreference returns null for a missing key, so the safe call skips that switch.
        findPreference<SwitchPreference>("manual_input")?.isEnabled = isAllowed
        findPreference<SwitchPreference>("manual_input_lot")?.isEnabled = isAllowed
        if (!isAllowed) {
            // Disabling the screen also disables every other preference in the XML, not only the
            // two switches.
            preferenceScreen?.isEnabled = false
            Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show()
        }
    }
}
