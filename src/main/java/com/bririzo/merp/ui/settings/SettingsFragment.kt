/*
 * Builds the app's settings screens with the AndroidX Preference library: a general screen
 * inflated from XML and nested fragments for security, analytics, notifications, updates,
 * licensing, device label and auto-logout. Each fragment finds its entries by key and attaches
 * click or change listeners. These listeners log events through Events, switch Firebase features,
 * store values through ErpPreference or TeamModeDeviceSettings, or hand work to
 * NewSettingsActivity when that activity hosts the fragment. When
 * ErpPreference.isAllowChangingSetting returns false, each nested fragment disables its whole
 * screen and shows a long toast. That toast is kept in the shared companion field so onStop can
 * cancel it.
 */
package com.bririzo.merp.ui.settings

import android.os.Bundle
import android.widget.Toast
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.bririzo.merp.R
import com.bririzo.merp.enterprise.edd.EddLicensingManager
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.Timers
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.teammode.TeamModeFeature
import com.bririzo.merp.ui.warehouse.teammode.data.TeamModeDeviceSettings
import com.bririzo.merp.util.AnalyticsUtil
import com.bririzo.merp.util.BroadcastUtil
import com.bririzo.merp.util.Config
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.analytics.AnalyticsProvider

/**
 * Top-level settings screen. Its entries open the nested fragments declared below, and it blocks
 * the modules header and custom-code entry while settings are locked.
 */
class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Inflates general_preferences and binds the team-mode toggle first, so that toggle is wired
     * whether or not settings are locked. After that it applies the lock to the modules header and
     * to the custom-code entry.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.general_preferences, rootKey)

        val customBehavior: Preference? = findPreference("pref_custom")
        val header: Preference? = findPreference("pref_header_updates")
        val modulesHeader: Preference? = findPreference("pref_header_ventor_modules")

        bindTeamModeFeatureToggle()

        // A click listener that returns true marks the click as handled, and the library then does
        // not open the header's fragment. While locked, tapping the header only shows the toast.
        if (modulesHeader != null && !ErpPreference.isAllowChangingSetting(activity)) {
            modulesHeader.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show()
                true
            }
        }

        // The listener is chosen once, when the screen is created. If the lock changes while the
        // screen is open, the behavior does not follow until the screen is recreated.
        customBehavior?.run {
            onPreferenceClickListener =
                if (ErpPreference.isAllowChangingSetting(activity)) {
                    Preference.OnPreferenceClickListener {
                        // The input dialog is prefilled with the stored custom code. Reset passes
                        // an empty action and Apply passes the typed text to NewSettingsActivity;
                        // a null input is ignored. Because of the safe cast, neither button does
                        // anything under another host activity.
                        DialogUtil.showCreateNewItemDialog(
                            requireActivity(),
                            ErpPreference.getCustomBehavior(requireActivity())
                        )
                            .setTitle(R.string.customer_changes)
                            .setMessage(R.string.enter_customer_code)
                            .setNeutralAction(R.string.reset) {
                                (activity as? NewSettingsActivity)?.resetCustomCode()
                            }
                            .setOkAction(R.string.apply) { it: String? ->
                                if (it != null) {
                                    (activity as? NewSettingsActivity)?.applyCustomCode(it)
                                }
                            }
                            .show()
                        true
                    }
                } else {
                    Preference.OnPreferenceClickListener {
                        Toast.makeText(requireContext(), R.string.you_cannot_changing_setting, Toast.LENGTH_LONG).show()
                        true
                    }
                }
            // The summary shows the stored code, or the hint text when the code is null or "". For
            // example, a stored "" gives the enter_customer_code_summary string.
            val preferenceVal = ErpPreference.getCustomBehavior(requireActivity())
            val stringPrefer = when {
                preferenceVal.isNullOrEmpty().not() -> preferenceVal
                else -> getString(R.string.enter_customer_code_summary)
            }
            summary = stringPrefer
        }
    }

    /**
     * The enable switch is shown only when TeamModeFeature.isTogglePresent is true. The device
     * header is shown only while the feature is enabled, and the listener below keeps that in step
     * with the switch.
     */
    private fun bindTeamModeFeatureToggle() {
        val enablePref = findPreference<SwitchPreference>("teamwork_feature_enabled")
        val devicePref = findPreference<Preference>("pref_header_device")
        enablePref?.isVisible = TeamModeFeature.isTogglePresent
        devicePref?.isVisible = TeamModeFeature.isEnabled
        // The listener runs before the new value is saved, so it relies on the passed value rather
        // than TeamModeFeature.isEnabled. Returning true lets the switch save it.
        enablePref?.setOnPreferenceChangeListener { _, value ->
            val enabled = value == true
            devicePref?.isVisible = enabled
            // Turning the switch off ends any active team session. Turning it on only reveals the
            // device header and starts nothing. Any value that is not exactly true counts as off.
            if (!enabled) TeamModeFeature.leaveActiveSession()
            true
        }
    }

    companion object {

        const val TAG = "Settings"

        /**
         * One toast shared by every nested fragment. Each locked fragment overwrites it on
         * creation, so onStop cancels whichever toast was created last.
         */
        var toast: Toast? = null
    }

    /**
     * Empty common base type for the nested settings fragments below.
     */
    abstract class MyPreferenceFragment : PreferenceFragmentCompat() {}

    class SecureSettingsFragment : MyPreferenceFragment() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_secure, rootKey)
            // The password switch only records an analytics event. It returns true for every
            // value, so the switch always saves; a value that is not a Boolean is saved without an
            // event.
            val switchPreference: SwitchPreference? =
                findPreference("MANDATORY_ENTERING_PASSWORD")
            switchPreference?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    run {
                        if (newValue is Boolean) {
                            if (newValue) {
                                Events.eventMainSetting("password_enable_on")
                            } else {
                                Events.eventMainSetting("password_enable_off")
                            }
                        }
                    }
                    true
                }
            // Disabling the preference screen disables every entry in it, so nothing on this
            // screen can be changed while settings are locked.
            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                preferenceScreen.isEnabled = false
                toast = Toast.makeText(
                    requireContext(),
                    R.string.you_cannot_changing_setting,
                    Toast.LENGTH_LONG
                )
                toast!!.show()
            }
        }

        override fun onStop() {
            super.onStop()
            // Cancels the lock toast so it does not stay on screen after the fragment is no longer
            // visible.
            toast?.cancel()
        }
    }

    class AnalyticsSettingsFragment : MyPreferenceFragment() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // This screen is built in code instead of XML. The checkbox uses the key from
            // AnalyticsUtil.getUseAnalyticsKey, and its default is false, so it starts unchecked
            // until the user opts in.
            val root = preferenceManager.createPreferenceScreen(preferenceManager.context)
            val checkboxPreference = CheckBoxPreference(preferenceManager.context)
            checkboxPreference.key = AnalyticsUtil.getUseAnalyticsKey()
            checkboxPreference.setTitle(R.string.settings_analytics_title)
            checkboxPreference.setSummary(R.string.settings_summary_analytics)
            checkboxPreference.setDefaultValue(false)
            checkboxPreference.layoutResource = R.layout.preference_item_rounded
            // Checking the box turns Crashlytics collection on, logs the matching event and
            // enables the analytics router. Unchecking reverses all three. A value that is not a
            // Boolean returns false, so nothing is stored.
            checkboxPreference.setOnPreferenceChangeListener { preference, newValue ->
                if (newValue is Boolean) {
                    if (newValue) {
                        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
                        Events.eventMainSetting("data_collection_on")
                    } else {
                        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
                        Events.eventMainSetting("data_collection_off")
                    }
                    AnalyticsProvider.router.setAnalyticsEnabled(newValue)
                    true
                } else {
                    false
                }
            }
            root.addPreference(checkboxPreference)
            // The screen must be assigned before the lock check below, because that check reads
            // preferenceScreen.
            preferenceScreen = root

            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                preferenceScreen.isEnabled = false
                toast = Toast.makeText(
                    requireContext(),
                    R.string.you_cannot_changing_setting,
                    Toast.LENGTH_LONG
                )
                toast!!.show()
            }
        }

        override fun onStop() {
            super.onStop()
            toast?.cancel()
        }
    }

    class NotificationSettingsFragment : MyPreferenceFragment() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_notif, rootKey)
            val switchPreference: SwitchPreference? =
                findPreference("ENABLE_NOTIFIC")
            // The switch subscribes to or unsubscribes from the FirebaseMessaging topic "news". A
            // value that is not a Boolean returns false and is not saved.
            switchPreference?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    run {
                        if (newValue is Boolean) {
                            when (newValue) {
                                true -> {
                                    setupFirestore()
                                }
                                false -> {
                                    disableFirestore()
                                }
                            }
                            true
                        } else {
                            false
                        }
                    }
                }
            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                preferenceScreen.isEnabled = false
                toast = Toast.makeText(
                    requireContext(),
                    R.string.you_cannot_changing_setting,
                    Toast.LENGTH_LONG
                )
                toast!!.show()
            }
        }

        /**
         * Subscribes to the "news" topic. The returned Task is not awaited, so the switch saves
         * its value before the subscription finishes.
         */
        private fun setupFirestore() {
            val firebaseMessaging = FirebaseMessaging.getInstance()
            firebaseMessaging.subscribeToTopic("news")
        }

        private fun disableFirestore() {
            val firebaseMessaging = FirebaseMessaging.getInstance()
            firebaseMessaging.unsubscribeFromTopic("news")
        }

        override fun onStop() {
            super.onStop()
            toast?.cancel()
        }
    }

    class UpdateSettingsFragment : MyPreferenceFragment() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_update, rootKey)
            val buttonPref = findPreference<Preference?>("CHECK_UPDATE_BUTTON")
            val autoUpdatePref = findPreference<SwitchPreference?>("UPDATE_APP")
            // The button logs check_update and asks NewSettingsActivity to look for updates. Its
            // summary shows the current version from the versionName string resource.
            buttonPref?.run {
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    Events.eventMainSetting("check_update")
                    (activity as? NewSettingsActivity)?.checkForUpdatesEdd()
                    true
                }
                summary = getString(
                    R.string.settings_summary_current_version, getString(
                        R.string.versionName
                    )
                )
            }

            // The auto-update listener is attached only when the check button exists in the
            // inflated XML. It logs an on or off event and always returns true, so every value is
            // saved.
            if (buttonPref != null) {
                autoUpdatePref?.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { preference, newValue ->
                        run {
                            if (newValue is Boolean) {
                                val checkForUpdatesEdd = when (newValue) {
                                    false -> {
                                        "auto_checking_update_off"
                                    }
                                    true -> {
                                        "auto_checking_update_on"
                                    }
                                }
                                Events.eventMainSetting(checkForUpdatesEdd)
                            }
                            true
                        }
                    }
            }

            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                preferenceScreen.isEnabled = false
                toast = Toast.makeText(
                    requireContext(),
                    R.string.you_cannot_changing_setting,
                    Toast.LENGTH_LONG
                )
                toast!!.show()
            }
        }

        override fun onStop() {
            super.onStop()
            toast?.cancel()
        }
    }

    class LicenseManagerFragment : MyPreferenceFragment() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Only an EddLicensingManager is initialized and asked for its subscription state. Any
            // other manager leaves isSubscriptionActivated false, so the Activate button is the
            // one shown.
            val manager = Config.License.policyManager.createManager()

            var isSubscriptionActivated = false
            if (manager is EddLicensingManager) {
                manager.init(activity)
                if (manager.isSubscriptionActivated){
                    isSubscriptionActivated = true
                }
            }

            setPreferencesFromResource(R.xml.settings_license, rootKey)

            val deactivate = findPreference<Preference?>("DEACTIVATE_BUTTON")
            val activate = findPreference<Preference?>("ACTIVATE_BUTTON")
            // Both buttons must be present for any of this to run. The removed button still gets a
            // listener, but it is no longer on screen. Deactivate opens the activity's deactivate
            // dialog; Activate starts its purchase flow.
            if (activate != null && deactivate != null){
                // Only the button matching the current subscription state stays visible
                if (isSubscriptionActivated) {
                    preferenceScreen.removePreference(activate)
                } else {
                    preferenceScreen.removePreference(deactivate)
                }
                deactivate.setOnPreferenceClickListener {
                    (activity as? NewSettingsActivity)?.buildDeactivateDialog()
                    true
                }

                activate.setOnPreferenceClickListener {
                    (activity as? NewSettingsActivity)?.onPurchases()
                    true
                }
            }
            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                preferenceScreen.isEnabled = false
                toast = Toast.makeText(
                    requireContext(),
                    R.string.you_cannot_changing_setting,
                    Toast.LENGTH_LONG
                )
                toast!!.show()
            }
        }

        override fun onStop() {
            super.onStop()
            toast?.cancel()
        }
    }

    class DeviceSettingsFragment : MyPreferenceFragment() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_device, rootKey)

            val context = requireContext()
            // The label dialog is prefilled with the saved label. Applying stores the text, with
            // null stored as "", and refreshes the summary right away so the new label shows
            // without reopening the screen.
            val settings = TeamModeDeviceSettings.default(context)
            val labelPref = findPreference<Preference>("teamwork_device_label")
            labelPref?.summary = labelSummary(settings)
            labelPref?.setOnPreferenceClickListener {
                DialogUtil.showCreateNewItemDialog(requireActivity(), settings.deviceLabel)
                    .setTitle(R.string.settings_device_label_title)
                    .setMessage(R.string.settings_device_label_message)
                    .setOkAction(R.string.apply) { it: String? ->
                        settings.deviceLabel = it.orEmpty()
                        labelPref.summary = labelSummary(settings)
                    }
                    .show()
                true
            }

            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                preferenceScreen.isEnabled = false
                toast = Toast.makeText(
                    requireContext(),
                    R.string.you_cannot_changing_setting,
                    Toast.LENGTH_LONG
                )
                toast!!.show()
            }
        }

        /**
         * Returns the device label, or the hint string when the label is null or empty. For
         * example, "Dock 3" gives "Dock 3", while "" gives the settings_device_label_summary text.
         */
        private fun labelSummary(deviceSettings: TeamModeDeviceSettings): String {
            return deviceSettings.deviceLabel?.takeIf { it.isNotEmpty() }
                ?: getString(R.string.settings_device_label_summary)
        }

        override fun onStop() {
            super.onStop()
            toast?.cancel()
        }
    }

    class AutoLogoutSettingsFragment : MyPreferenceFragment() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings_logout, rootKey)

            // Titles and values share the order of the Timers entries
            val summaries = Timers.values().map { it.title }
            val values = Timers.values().map { it.value }

            // The summary is found by looking up the stored timer value among the Timers values
            // and taking the title at the same index. For the lookup to work, the stored value
            // must be one of the Timers values.
            findPreference<Preference>(
                "pref_timer_logout"
            )?.let { preference ->
                preference.summary =
                    summaries[values.indexOf(ErpPreference.getInactivityTimer(requireActivity()))]
                // position is an index into the Timers order. The title and value are stored
                // first, then index 0 sends the stop broadcast and any other index sends the start
                // broadcast.
                val onCardClick = fun(position: Int) {
                    preference.summary = summaries[position]
                    ErpPreference.setInactivityTimer(requireActivity(), values[position])
                    if (position == 0) {
                        stopTimer()
                    } else {
                        startTimer()
                    }
                }
                preference.setOnPreferenceClickListener {
                    // The choice dialog lists the timer titles with an empty title, and
                    // onCardClick::invoke receives the index the user picks.
                    DialogUtil.showChooseOneDialog(
                        requireActivity(), "",
                        summaries,
                        onCardClick::invoke,
                        {}
                    )
                    true
                }
            }
            if (!ErpPreference.isAllowChangingSetting(requireContext())) {
                preferenceScreen.isEnabled = false
                toast = Toast.makeText(
                    requireContext(),
                    R.string.you_cannot_changing_setting,
                    Toast.LENGTH_LONG
                )
                toast!!.show()
            }
        }

        /**
         * Sends the BC_TIMER_START_ACTION broadcast through BroadcastUtil. It is used whenever a
         * timer other than the first entry is chosen.
         */
        private fun startTimer() {
            BroadcastUtil.sendBroadcast(requireActivity(), "BC_TIMER_START_ACTION")
        }

        /**
         * Sends the BC_TIMER_STOP_ACTION broadcast. It is used only when the first Timers entry is
         * chosen.
         */
        private fun stopTimer() {
            BroadcastUtil.sendBroadcast(requireActivity(), "BC_TIMER_STOP_ACTION")
        }
    }
}
