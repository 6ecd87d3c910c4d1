/*
 * Keeps the EAN and proprietary nomenclature switches opposite to each other, backed by the
 * preference screen's shared preferences. On creation the stored EAN value, defaulting to true,
 * sets both switches. While the fragment is resumed, the change listener flips the other switch
 * and logs an analytics event whenever either key changes. When settings may not be changed the
 * screen is disabled and a toast is shown, which onStop cancels.
 */
package com.bririzo.merp.ui.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.util.ErpPreference

class RfidSettingsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Held so that onStop can cancel the no-permission toast if it is still showing.
     */
    private var toast: Toast? = null

    private fun getEanNomenclatureSupport(sharedPreferences: SharedPreferences): Boolean {
        return sharedPreferences.getBoolean("ean_nomenclature_support", true)
    }

    private fun getProprietaryNomenclatureSupport(sharedPreferences: SharedPreferences): Boolean {
        return sharedPreferences.getBoolean("proprietary_nomenclature_support", true)
    }

    /**
     * Looked up on each access rather than cached, so it is null while the screen is not built.
     */
    private val proprietaryPreference: SwitchPreference?
        get() {
            return preferenceScreen?.findPreference("proprietary_nomenclature_support")
        }

    private val eanPreference: SwitchPreference?
        get() {
            return preferenceScreen?.findPreference("ean_nomenclature_support")
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_rfid, rootKey)
        if (!ErpPreference.isAllowChangingSetting(requireContext())) {
            val preferenceScreen = preferenceScreen
            preferenceScreen?.isEnabled = false
            toast = Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG)
            toast?.show()
        }
        // Both switches follow the EAN value alone; with nothing stored, EAN defaults to true and
        // proprietary is set to false.
        preferenceScreen?.sharedPreferences?.let { sharedPreferences ->
            val eanNomenclatureSupport = getEanNomenclatureSupport(sharedPreferences)
            eanPreference?.isChecked = eanNomenclatureSupport
            proprietaryPreference?.isChecked = !eanNomenclatureSupport
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so changes made while paused are not
        // mirrored.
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

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        if (sharedPreferences == null || key == null) {
            return
        }
        if (key == "ean_nomenclature_support") {
            val eanNomenclatureSupport = getEanNomenclatureSupport(sharedPreferences)
            Events.eventMainSetting(if (eanNomenclatureSupport) "ean_nomenclature_support_on" else "ean_nomenclature_support_off")
            // Setting the other switch stores its key, which calls this listener again; that
            // second pass sets this switch to the value it already holds, so the exchange stops
            // there after logging two events.
            proprietaryPreference?.isChecked = !eanNomenclatureSupport
        } else if (key == "proprietary_nomenclature_support") {
            val proprietaryNomenclatureSupport =
                getProprietaryNomenclatureSupport(sharedPreferences)
            Events.eventMainSetting(if (proprietaryNomenclatureSupport) "proprietary_nomenclature_support_on" else "proprietary_nomenclature_support_off")
            eanPreference?.isChecked = !proprietaryNomenclatureSupport
        }
    }
}
