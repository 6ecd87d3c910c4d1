/*
 * Base preference fragment for warehouse zone settings. It builds an empty preference screen,
 * disables it when the user may not change settings, and asks the view model to load settings.
 * Subclasses supply the zone and view model, and the zone's value goes into a per-user key prefix
 * for preference keys. Once the view exists, it collects the view model's screen actions to close
 * the activity, and its loading state to show or hide a progress dialog and error snackbar. Back
 * press asks the view model to save, and closing waits for its Finish action.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.BackListenerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.ui.warehouse.viewmodels.BaseWarehouseSettingsViewModel
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.showConfirmSnackbar
import kotlinx.coroutines.launch

abstract class BaseWarehouseSettingsFragment : PreferenceFragmentCompat(), BackListenerFragment {

    /**
     * Holds at most one dialog: every loading state hides the current one first, so dialogs never
     * stack.
     */
    internal var progressDialog: ProgressDialog? = null

    protected abstract val stockPickingZone: StockPickingZone

    protected abstract val viewModel: BaseWarehouseSettingsViewModel<*>

    /**
     * Assigned in onCreatePreferences, so reading it earlier throws. Only this class can reassign
     * it.
     */
    protected lateinit var screen: PreferenceScreen
        private set

    // Per-user key prefix for this zone's settings
    protected val uuid: String by lazy {
        WHTransferSettings.getUniquePrefixKeyForUser(requireContext()) + stockPickingZone.value
    }

    /**
     * Editing needs both flags true, so either flag being false locks the settings.
     */
    private fun isSettingsLocked(): Boolean {
        return !ErpPreference.isAllowChangingSetting(requireContext()) || !ErpPreference.isUseVentorUserSettings(
            requireContext()
        )
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The screen exists before loadSettings is requested. Disabling the screen greys out every
        // preference later added to it.
        screen = preferenceManager.createPreferenceScreen(requireContext())
        if (isSettingsLocked()) {
            screen.isEnabled = false
        }
        viewModel.loadSettings()
    }

    /**
     * Restyles the end children so the list renders as one rounded group. With three preferences,
     * the first gets the top layout and the last the bottom layout. With one preference, first
     * equals last, so the bottom layout is overwritten by the fully rounded one. Middle items and
     * empty screens are left untouched.
     */
    override fun setPreferenceScreen(preferenceScreen: PreferenceScreen?) {
        preferenceScreen?.run {
            if (preferenceCount > 0) {
                val first = getPreference(0)
                val last = getPreference(preferenceCount - 1)
                last.setLayoutResource(R.layout.widget_preference_bottom)
                first.setLayoutResource(if (first == last) R.layout.widget_preference_corner_rounded_2 else R.layout.widget_preference_top)
            }
        }
        super.setPreferenceScreen(preferenceScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only a WarehouseSettingsActivity host shows or hides the lock notice view. Other hosts
        // skip this step.
        val activity = activity as? WarehouseSettingsActivity
        activity?.run {
            if (isSettingsLocked()) {
                this.showSettingsControlByVBView()
            } else {
                this.hideSettingsControlByVBView()
            }
        }

        launchOnCreated {
            viewModel.screenAction.collect {
                when (it) {
                    // finishFragment is open, so subclasses can replace closing the host activity.
                    WarehouseSettingsScreenAction.Finish -> finishFragment()
                }
            }
        }

        launchOnCreated {
            viewModel.loadingState.collect {
                when (it) {
                    is LoadingState.Error -> {
                        progressDialog?.run(DialogUtil::hideDialog)
                        // The message is formatted only when resId is present, with args as format
                        // arguments. A null resId just hides the dialog without a snackbar.
                        val errorMessage = it.resId?.let { resId ->
                            getString(resId, *it.args.toTypedArray())
                        }
                        if (errorMessage != null) {
                            requireActivity().showConfirmSnackbar(message = errorMessage)
                        }
                    }
                    is LoadingState.Loading -> {
                        progressDialog?.run(DialogUtil::hideDialog)
                        progressDialog = DialogUtil.showProgress(it.resId, requireContext())
                    }
                    LoadingState.NotLoading -> progressDialog?.run(DialogUtil::hideDialog)
                }
            }
        }
    }

    /**
     * Returns true to consume the back press. The screen closes only once the view model emits
     * Finish.
     */
    override fun onBackPressed(): Boolean {
        viewModel.saveSettings()
        return true
    }

    open fun finishFragment() = requireActivity().finish()

    // Runs the block while the view lifecycle is at least CREATED
    protected inline fun launchOnCreated(crossinline block: suspend () -> Unit) {
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                block()
            }
        }
    }

    protected fun SwitchPreferenceCompat(
        key: String,
        @StringRes title: Int,
        @StringRes summary: Int? = null,
        defaultValue: Boolean = false,
        layoutResource: Int = R.layout.widget_preference,
        visible: Boolean = true,
        onChange: (Boolean) -> Unit = {}
    ): androidx.preference.SwitchPreferenceCompat =
        androidx.preference.SwitchPreferenceCompat(requireContext()).apply {
            this.key = key
            setTitle(title)
            summary?.let(::setSummary)
            setDefaultValue(defaultValue)
            isIconSpaceReserved = false
            setLayoutResource(layoutResource)
            this.isVisible = visible
            // Always returns true, so the new value is persisted. Non-Boolean values skip
            // onChange.
            setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) onChange(newValue)
                true
            }
        }

    protected fun ListPreference(
        key: String,
        @StringRes title: Int,
        @StringRes summary: Int,
        @StringRes dialogTitle: Int,
        defaultValue: String,
        layoutResource: Int = R.layout.widget_preference,
        @ArrayRes entries: Int,
        @ArrayRes entryValues: Int,
        onChange: (String, String) -> Unit = { _, _ -> }
    ): ListPreference {
        // entries and entryValues must be parallel arrays, because a value's index is used to look
        // up its display label.
        val entriesList = resources.getStringArray(entries)
        val entryValuesList = resources.getStringArray(entryValues)
        return ListPreference(requireContext()).apply {
            this.key = key
            setTitle(title)
            setSummary(summary)
            setDialogTitle(dialogTitle)
            setDefaultValue(defaultValue)
            setLayoutResource(layoutResource)
            entriesList?.run(::setEntries)
            entryValuesList?.run(::setEntryValues)

            setOnPreferenceChangeListener { _, newValue ->
                if (newValue is String) {
                    // onChange receives the label and the value. For example, a value at index 2
                    // passes entriesList[2]. A value missing from entryValues skips the callback
                    // but is still saved.
                    entryValuesList.indexOf(newValue).takeIf { it != -1 }?.let {
                        onChange(entriesList[it], newValue)
                    }
                }
                true
            }
        }
    }

    protected fun addFastScanningPreference(screen: PreferenceScreen) {
        // The fast-scanning switch appears only when the service reports version 17 or higher. Its
        // key combines uuid with a fixed suffix, so it is stored per user and zone.
        if (!ErpService.getInstance().isV17AndHigher) {
            return
        }
        screen.addPreference(
            SwitchPreferenceCompat(
                key = "${uuid}enable_scan_cache",
                title = R.string.fast_scanning_title,
                summary = R.string.fast_scanning_summary,
                defaultValue = false
            )
        )
    }

    companion object {
        const val RELOAD_SETTINGS = "RELOAD_SETTINGS"
    }
}
