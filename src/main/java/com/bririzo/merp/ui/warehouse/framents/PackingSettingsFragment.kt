/*
 * Builds the packing settings screen as a set of switches. Each switch is stored under a key that
 * starts with uuid and calls a view model update method when it changes. onCreatePreferences
 * creates the switches and adds them to the screen in a fixed order. Two of them are added only
 * when ErpService reports a high enough server version, and the fast scanning preference goes
 * last. onViewCreated then keeps each switch's checked state in step with the matching view model
 * flow. On back, a change to line grouping is reported to the calling activity.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.viewmodels.PackingSettingsViewModel
import kotlinx.coroutines.launch

class PackingSettingsFragment: BaseWarehouseSettingsFragment() {

    /**
     * Built lazily from uuid and the default shared preferences, so the first access must come
     * once the fragment is attached, because requireContext throws before that.
     */
    public override val viewModel: PackingSettingsViewModel by viewModels {
        PackingSettingsViewModel.getFactory(
            uuid,
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        )
    }

    /**
     * Every switch field is assigned in onCreatePreferences, so onViewCreated and onBackPressed
     * must run after it; reading a field earlier throws UninitializedPropertyAccessException.
     */
    lateinit var enabledOverflow : SwitchPreferenceCompat
    lateinit var validateLess : SwitchPreferenceCompat
    lateinit var allowManualEditing : SwitchPreferenceCompat
    lateinit var useDefaultPackageName : SwitchPreferenceCompat
    lateinit var packAllItems : SwitchPreferenceCompat
    lateinit var checkShippingInformation : SwitchPreferenceCompat
    lateinit var groupLines : SwitchPreferenceCompat
    lateinit var confirmSourcePackage : SwitchPreferenceCompat
    lateinit var confirmItemsBeforePacking : SwitchPreferenceCompat


    override val stockPickingZone: StockPickingZone = StockPickingZone.PACKING

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Every key starts with uuid, the same value given to the view model factory, so each
        // uuid keeps its own stored switch values. Renaming a key orphans values already saved
        // under it.
        enabledOverflow = SwitchPreferenceCompat(
            uuid + "enable_over_flow_key",
            R.string.pack_extra_items,
            R.string.pack_extra_items_summary,
            false,
            onValueChangeListener = viewModel::updateEnableOverflow
        )

        // The fourth argument is passed on as defaultValue, so this switch starts on while
        // enabledOverflow starts off.
        validateLess = SwitchPreferenceCompat(
            uuid + "allow_validate_less",
            R.string.validate_uncompleted_packing,
            R.string.validate_uncompleted_packing_summary,
            true,
             onValueChangeListener = viewModel::updateAllowValidateLess
        )

        allowManualEditing = SwitchPreferenceCompat(
            uuid + "allow_manual_editing",
            R.string.manual_correction,
            R.string.manual_correction_summary,
            true,
            onValueChangeListener = viewModel::updateAllowManualEditing
        )

        useDefaultPackageName = SwitchPreferenceCompat(
            uuid + "use_default_package_name",
            R.string.use_default_package_name,
            R.string.use_default_package_name_summary,
            true,
            onValueChangeListener = viewModel::updateUseDefaultPackageName
        )

        packAllItems = SwitchPreferenceCompat(
            uuid + "pack_all_items",
            R.string.pack_all_items_title,
            R.string.pack_all_items_summary,
            false,
            onValueChangeListener = viewModel::updatePackAllItems
        )

        checkShippingInformation = SwitchPreferenceCompat(
            uuid + "check_shipping_information",
            R.string.check_shipping_information,
            R.string.check_shipping_information_description,
            false,
            onValueChangeListener = viewModel::updateCheckShippingInformation
        )

        // groupLines is created here even when it is later left off the screen, so onBackPressed
        // and its collector in onViewCreated can always read and set it.
        groupLines = SwitchPreferenceCompat(
            uuid + "WHTransferSettings.group_lines",
            R.string.group_lines_title,
            R.string.group_lines_summary,
            true,
             onValueChangeListener = viewModel::updateGroupLines
        )

        confirmSourcePackage = SwitchPreferenceCompat(
            uuid + "confirm_source_package_key",
            R.string.confirm_source_package_title,
            R.string.confirm_source_package_summary,
            false,
            onValueChangeListener = viewModel::updateConfirmSourcePackage
        )

        confirmItemsBeforePacking = SwitchPreferenceCompat(
            uuid + "confirm_items_before_packing",
            R.string.confirm_items_before_packing,
            R.string.confirm_items_before_packing_description,
            false,
            onValueChangeListener = viewModel::updateConfirmItemsBeforePacking
        )

        // Only when isV17AndHigher is true does groupLines appear, and it is then placed first,
        // above the overflow switch.
        if (ErpService.getInstance().isV17AndHigher) {
            screen.addPreference(groupLines)
        }

        // Preferences appear in the order they are added, so moving these calls reorders the
        // screen.
        screen.addPreference(enabledOverflow)
        screen.addPreference(validateLess)
        screen.addPreference(allowManualEditing)
        screen.addPreference(useDefaultPackageName)
        screen.addPreference(packAllItems)
        screen.addPreference(checkShippingInformation)

        // confirmSourcePackage is still created and kept in step with the view model when this
        // check fails; it is just not shown.
        if (ErpService.getInstance().isV16AndHigher) {
            screen.addPreference(confirmSourcePackage)
        }

        screen.addPreference(confirmItemsBeforePacking)

        // Added after every switch so fast scanning stays at the bottom, and the finished screen
        // is only assigned on the next line.
        addFastScanningPreference(screen)

        preferenceScreen = screen
    }

    /**
     * Named like the class so the calls above can pass onValueChangeListener. It forwards every
     * argument unchanged to the overload that takes onChange; this function declares no onChange
     * parameter, so it does not call itself.
     */
    private fun SwitchPreferenceCompat(
        key: String,
        @StringRes title: Int,
        @StringRes summary: Int,
        defaultValue: Boolean,
        onValueChangeListener: (Boolean) -> Unit
    ): SwitchPreferenceCompat = SwitchPreferenceCompat(key, title, summary, defaultValue, onChange = onValueChangeListener)

    override fun onBackPressed(): Boolean {
        // Tell the calling screen when line grouping was toggled
        if (viewModel.initialGroupedLinesValue != groupLines.isChecked) {
            val intent = Intent().apply {
                // The caller must read this exact extra key to see the change.
                putExtra("GROUP_LINES_WAS_CHANGED", true)
            }
            activity?.setResult(Activity.RESULT_OK, intent)
        }
        // Returns whatever the base class decides, so the result set above does not itself consume
        // the back press.
        return super.onBackPressed()
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // collect suspends until its flow ends, so each flow needs its own coroutine or later
        // collectors would never start. These run in the fragment's lifecycleScope, not the
        // view's.
        lifecycleScope.launch {
            viewModel.enableOverflow.collect { enable ->
                enabledOverflow.isChecked = enable
            }
        }
        lifecycleScope.launch {
            viewModel.allowValidateLess.collect { allow ->
                validateLess.isChecked = allow
            }
        }
        lifecycleScope.launch {
            viewModel.allowManualEditing.collect { allow ->
                allowManualEditing.isChecked = allow
            }
        }
        lifecycleScope.launch {
            viewModel.useDefaultPackageName.collect { use ->
                useDefaultPackageName.isChecked = use
            }
        }
        lifecycleScope.launch {
            viewModel.packAllItems.collect { pack ->
                packAllItems.isChecked = pack
            }
        }
        lifecycleScope.launch {
            viewModel.checkShippingInformation.collect { check ->
                checkShippingInformation.isChecked = check
            }
        }
        lifecycleScope.launch {
            viewModel.groupLines.collect { group ->
                groupLines.isChecked = group
            }
        }
        // These two collectors run whatever the server version, updating switches that may not be
        // on screen.
        lifecycleScope.launch {
            viewModel.confirmSourcePackage.collect {
                confirmSourcePackage.isChecked = it
            }
        }
        lifecycleScope.launch {
            viewModel.confirmItemsBeforePacking.collect {
                confirmItemsBeforePacking.isChecked = it
            }
        }
    }
}
