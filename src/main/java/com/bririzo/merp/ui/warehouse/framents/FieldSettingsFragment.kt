/*
 * Shows a preference screen of on/off switches for warehouse field options, scoped to one stock
 * picking zone and, optionally, one operation type. Launch arguments set up the view model, build
 * the switches, pick which ones appear for the zone and server version, and set the starting
 * visibility and enabled state. After the view is created, collectors copy each view model flow
 * into its switch, and every switch sends its changes back through an update method on the view
 * model. Status flows drive a progress dialog, and a success result makes the parent reload its
 * settings and closes the screen.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.viewmodels.FieldSettingsViewModel
import com.bririzo.merp.util.ErpPreference
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter

class FieldSettingsFragment : BaseWarehouseSettingsFragment() {
    /**
     * All switch fields are assigned in onCreatePreferences, so any code that reads them,
     * including the collectors and updateSettingsVisibility, must run after that or it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var allowChangeDestination: SwitchPreferenceCompat
    lateinit var allowCreatingNewPackages: SwitchPreferenceCompat
    lateinit var changeSourceLocation: SwitchPreferenceCompat
    lateinit var confirmDestinationLocation: SwitchPreferenceCompat
    lateinit var confirmProduct: SwitchPreferenceCompat
    lateinit var confirmSourceLocation: SwitchPreferenceCompat
    lateinit var confirmSourcePackage: SwitchPreferenceCompat
    lateinit var managePackages: SwitchPreferenceCompat
    lateinit var manageProductOwner: SwitchPreferenceCompat
    lateinit var receiveLineAutomatically: SwitchPreferenceCompat
    lateinit var replaceDestLocation: SwitchPreferenceCompat
    lateinit var requireDestPackage: SwitchPreferenceCompat
    lateinit var scanSourceLocationOnce: SwitchPreferenceCompat
    lateinit var suggestNextProduct: SwitchPreferenceCompat
    lateinit var ventorEntirePackage: SwitchPreferenceCompat

    /**
     * The lazy factory runs on first access, which is the first viewModel::update reference in
     * onCreatePreferences. requireArguments therefore needs the bundle from newInstance, or it
     * throws IllegalStateException. A missing operation type becomes null and the settings flag
     * defaults to false.
     */
    public override val viewModel: FieldSettingsViewModel by viewModels {
        val stockPickingType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 adds a typed getSerializable that returns null on a type mismatch. Older
                // levels use the untyped call with a safe cast, so a wrong type also ends as null.
                requireArguments().getSerializable(ARG_STOCK_PICKING_TYPE_ID, StockPickingType::class.java)
            } else {
                requireArguments().getSerializable(ARG_STOCK_PICKING_TYPE_ID) as? StockPickingType
            }
        FieldSettingsViewModel.getFactory(
            uuid,
            stockPickingType = stockPickingType,
            stockPickingZone = stockPickingZone,
            preference = PreferenceManager.getDefaultSharedPreferences(requireContext()),
            useSettingsFromOperationType = requireArguments().getBoolean(USE_SETTINGS_FROM_OPERATION_TYPE, false),
            isVentorBaseModuleInstalled = ErpPreference.getIsVentorBaseModuleInstalled(requireContext())
        )
    }

    /**
     * The bundle is read on every access and nothing is cached, so an absent or unreadable zone
     * always falls back to StockPickingZone.ALL.
     */
    override val stockPickingZone: StockPickingZone
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return requireArguments().getSerializable(ARG_STOCK_PICKING_ZONE, StockPickingZone::class.java)
                    ?: StockPickingZone.ALL
            }
            return requireArguments().getSerializable(ARG_STOCK_PICKING_ZONE) as? StockPickingZone ?: StockPickingZone.ALL
        }

    /**
     * The safe cast makes the subtitle change a no-op when the host is some other activity. onStop
     * undoes it.
     */
    override fun onStart() {
        super.onStart()
        (activity as? WarehouseSettingsActivity)?.setToolbarSubtitle(getString(R.string.fields_management_title))
    }

    /**
     * Builds every switch before deciding what to add, so the collectors in onViewCreated can
     * write to all fields even when a switch never reaches the screen.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Every key is prefixed with uuid, so switches on screens with different uuid values never
        // share a key. Each action is a bound reference, which evaluates viewModel here.
        confirmSourcePackage = SwitchPreferenceCompat(
            uuid + "confirm_source_package_key",
            R.string.source_package_settings_text,
            R.string.source_package_settings_summary,
            action = viewModel::updateConfirmSourcePackage
        )

        // Switches that omit isChecked get the helper's default of false, so the explicit false
        // values below change nothing.
        confirmSourceLocation = SwitchPreferenceCompat(
            uuid + "confirm_source_location_key",
            R.string.source_location_settings_text,
            R.string.source_location_settings_summary,
            isChecked = false,
            action = viewModel::updateConfirmSourceLocation
        )

        changeSourceLocation = SwitchPreferenceCompat(
            uuid + "change_source_location_key",
            R.string.change_source_location_settings_text,
            R.string.change_source_location_settings_summary,
            action = viewModel::updateChangeSourceLocation
        )

        scanSourceLocationOnce = SwitchPreferenceCompat(
            uuid + "scan_source_location_once_key",
            R.string.scan_source_location_once_settings_text,
            R.string.scan_source_location_once_settings_summary,
            action = viewModel::updateScanSourceLocationOnce
        )

        // The starting state depends on the zone: for INPUT the switch starts off, and for every
        // other zone, ALL included, it starts on.
        suggestNextProduct = SwitchPreferenceCompat(
            uuid + "suggest_next_product_key",
            R.string.suggest_next_pick,
            R.string.suggest_next_pick_summary,
            isChecked = (stockPickingZone != StockPickingZone.INPUT),
            action = viewModel::updateSuggestNextProduct
        )

        confirmProduct = SwitchPreferenceCompat(
            uuid + "confirm_product_key",
            R.string.product_confirm_settings_text,
            R.string.product_confirm_settings_summary,
            isChecked = false,
            action = viewModel::updateConfirmProduct
        )

        confirmDestinationLocation = SwitchPreferenceCompat(
            uuid + "confirm_destination_location_key",
            R.string.destination_location_settings_text,
            R.string.destination_location_settings_summary,
            action = viewModel::updateConfirmDestinationLocation
        )

        receiveLineAutomatically = SwitchPreferenceCompat(
            uuid + "receive_line_automatically",
            R.string.receive_line_automatically_title,
            R.string.receive_line_automatically_summary,
            isChecked = false,
            action = viewModel::updateReceiveLineAutomatically
        )

        // This switch and manageProductOwner are the only ones built already checked.
        allowChangeDestination = SwitchPreferenceCompat(
            uuid + "allow_change_destination_key",
            R.string.allow_change_of_destination,
            R.string.allow_change_of_destination_summary,
            isChecked = true,
            action = viewModel::updateAllowChangeDestination
        )

        requireDestPackage = SwitchPreferenceCompat(
            uuid + "require_scan_dest_package",
            R.string.require_destination_package,
            R.string.require_destination_package_summary,
            isChecked = false,
            action = viewModel::updateRequireDestPackage
        )

        replaceDestLocation = SwitchPreferenceCompat(
            uuid + "replace_dest_location",
            R.string.scan_destination_once_title,
            R.string.scan_destination_once_summary,
            isChecked = false,
            action = viewModel::updateReplaceDestLocation
        )

        managePackages = SwitchPreferenceCompat(
            uuid + "package_button_key",
            R.string.packages,
            R.string.manage_packages_description_setting,
            action = viewModel::updateManagePackages
        )

        ventorEntirePackage = SwitchPreferenceCompat(
            uuid + "ventor_entire_package",
            R.string.ventor_entire_package,
            R.string.ventor_entire_package_description,
            action = viewModel::updateVentorEntirePackage
        )

        allowCreatingNewPackages = SwitchPreferenceCompat(
            uuid + "create_package_button_key",
            R.string.allow_create_packages,
            R.string.allow_create_packages_summary,
            action = viewModel::updateAllowCreatingNewPackages
        )

        manageProductOwner = SwitchPreferenceCompat(
            uuid + "owner_button_key",
            R.string.manage_product_owner_title,
            R.string.manage_product_owner_description,
            isChecked = true,
            action = viewModel::updateManageProductOwner
        )

        // True for every zone except the three wave and cluster picking zones. It controls the
        // suggest-next-product and replace-destination switches.
        val isProductScanningAvailable = stockPickingZone != StockPickingZone.PICKING_WAVE &&
            stockPickingZone != StockPickingZone.CLUSTER_PICKING &&
            stockPickingZone != StockPickingZone.WAVE_PICKING

        // Under cluster picking this switch is still shown but greyed out.
        allowChangeDestination.isEnabled = stockPickingZone != StockPickingZone.CLUSTER_PICKING

        // The order of the addPreference calls is the order on screen. Switches that are skipped
        // stay built but are never shown.
        screen.addPreference(confirmSourceLocation)
        screen.addPreference(changeSourceLocation)
        // The scan-source-location-once switch is offered only when the server reports version 15
        // or higher.
        if (ErpService.getInstance().isV15AndHigher()) {
            screen.addPreference(scanSourceLocationOnce)
        }
        screen.addPreference(confirmProduct)
        // Because && binds tighter than ||, this reads as isProductScanningAvailable || (zone !=
        // CLUSTER_PICKING && v16+). With INPUT it is always added. With WAVE_PICKING or
        // PICKING_WAVE it is added only on v16 or higher. With CLUSTER_PICKING it is never added.
        if (isProductScanningAvailable || stockPickingZone != StockPickingZone.CLUSTER_PICKING && ErpService.getInstance().isV16AndHigher) {
            screen.addPreference(suggestNextProduct)
        }
        screen.addPreference(confirmDestinationLocation)
        screen.addPreference(allowChangeDestination)
        if (isProductScanningAvailable) {
            screen.addPreference(replaceDestLocation)
        }
        screen.addPreference(receiveLineAutomatically)
        screen.addPreference(managePackages)
        // The entire-package switch is added only on version 19 or higher, and
        // updateSettingsVisibility never touches it.
        if (ErpService.getInstance().isV19andHigher) {
            screen.addPreference(ventorEntirePackage)
        }
        screen.addPreference(allowCreatingNewPackages)
        // On servers before version 11, the source package and destination package switches are
        // left off the screen.
        if (ErpService.getInstance().isV11AndHigher) {
            screen.addPreference(confirmSourcePackage)
            screen.addPreference(requireDestPackage)
        }
        screen.addPreference(manageProductOwner)

        // The starting visibility argument is optional. When it is absent, every switch keeps its
        // default visibility until fieldsSettingVisibility emits.
        val visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getSerializable(ARG_INITIAL_FIELDS_SETTINGS_VISIBILITY, FieldsSettingVisibility::class.java)
        } else {
            requireArguments().getSerializable(ARG_INITIAL_FIELDS_SETTINGS_VISIBILITY) as? FieldsSettingVisibility
        }
        visibility?.let(::updateSettingsVisibility)

        // This reads the same key the view model factory reads with getBoolean. The negated value
        // is passed on, so when settings come from the operation type (newInstance defaults to
        // true) the whole screen starts disabled. The later isTypeBasedSettingsAvailable flow
        // passes its value through without negation.
        val isTypeBasedSettingsAvailable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getSerializable(USE_SETTINGS_FROM_OPERATION_TYPE, Boolean::class.javaObjectType)
        } else {
            requireArguments().getSerializable(USE_SETTINGS_FROM_OPERATION_TYPE) as? Boolean
        }
        isTypeBasedSettingsAvailable?.let { updateSettingsAvailability(!it) }

        // The screen is attached only after every switch has been added and given its visibility
        // and enabled state.
        preferenceScreen = screen
    }

    /**
     * Each collector runs through launchOnCreated, and collectLatest drops a write that is still
     * pending when a newer value arrives. A switch therefore shows whichever flow emitted last,
     * its own or receivedSettings.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchOnCreated {
            viewModel.confirmSourcePackageSetting
                .collectLatest {
                    confirmSourcePackage.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.confirmSourceLocationSetting
                .collectLatest {
                    confirmSourceLocation.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.changeSourceLocationSetting
                .collectLatest {
                    changeSourceLocation.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.scanSourceLocationOnceSetting
                .collectLatest {
                    scanSourceLocationOnce.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.suggestNextPickSetting
                .collectLatest {
                    suggestNextProduct.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.confirmProductSetting
                .collectLatest {
                    confirmProduct.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.confirmDestinationLocationSetting
                .collectLatest {
                    confirmDestinationLocation.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.receiveLineAutomaticallySetting
                .collectLatest {
                    receiveLineAutomatically.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.allowChangeDestinationSetting
                .collectLatest {
                    allowChangeDestination.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.requireDestPackageSetting
                .collectLatest {
                    requireDestPackage.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.replaceDestLocationSetting
                .collectLatest {
                    replaceDestLocation.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.allowCreatingNewPackagesSetting
                .collectLatest {
                    allowCreatingNewPackages.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.managePackagesSetting
                .collectLatest {
                    managePackages.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.ventorEntirePackageSetting
                .collectLatest {
                    ventorEntirePackage.isChecked = it
                }
        }
        launchOnCreated {
            viewModel.manageProductOwnerSetting
                .collectLatest {
                    manageProductOwner.isChecked = it
                }
        }

        // An error resets the view model state. A separate collector below hides the progress
        // dialog for the same error, so both react to one emission.
        launchOnCreated {
            viewModel.status
                .filter {
                    it is UiStatus.Error
                }.collectLatest {
                    viewModel.resetState()
                }
        }

        // Subscribe for received settings
        launchOnCreated {
            // Each of the eleven switches set here maps a null field to false. The
            // scan-source-location-once, require-destination-package, replace-destination and
            // entire-package switches are updated only through their own flows. For example, a
            // received confirmProduct of null unchecks confirmProduct even though its own flow may
            // have set it to true.
            viewModel.receivedSettings
                .collectLatest { settings ->
                    confirmSourcePackage.isChecked = settings.confirmSourcePackage ?: false
                    confirmSourceLocation.isChecked = settings.confirmSourceLocation ?: false
                    changeSourceLocation.isChecked = settings.changeSourceLocation ?: false
                    suggestNextProduct.isChecked = settings.suggestNextProduct ?: false
                    confirmProduct.isChecked = settings.confirmProduct ?: false
                    confirmDestinationLocation.isChecked = settings.confirmDestinationLocation ?: false
                    receiveLineAutomatically.isChecked = settings.receiveLineAutomatically ?: false
                    allowChangeDestination.isChecked = settings.allowChangeDestination ?: false
                    managePackages.isChecked = settings.managePackages ?: false
                    allowCreatingNewPackages.isChecked = settings.allowCreatingNewPackages ?: false
                    manageProductOwner.isChecked = settings.manageProductOwner ?: false
                }
        }

        // Subscribe for received visibility of setting fields
        launchOnCreated {
            viewModel.fieldsSettingVisibility
                .collectLatest { fieldsSettingVisibility ->
                    updateSettingsVisibility(fieldsSettingVisibility)
                }
        }
        // Each Progress emission first closes any open dialog and then opens a new one.
        launchOnCreated {
            viewModel.status
                .filter {
                    it is UiStatus.Progress
                }.collectLatest {
                    showProgress()
                }
        }
        launchOnCreated {
            viewModel.status
                .filter {
                    it is UiStatus.Error
                }.collectLatest {
                    hideProgress()
                }
        }
        // On Success the dialog is hidden before finishFragment, so no dialog is left behind after
        // the pop.
        launchOnCreated {
            viewModel.status
                .filter {
                    it is UiStatus.Success
                }.collectLatest {
                    hideProgress()
                    finishFragment()
                }
        }

        // Subscribe for available fields settings status
        launchOnCreated {
            viewModel.isTypeBasedSettingsAvailable
                .collectLatest {
                    updateSettingsAvailability(it)
                }
        }
    }

    /**
     * One packageVisible flag controls four package switches together. The owner and destination
     * location switches each have their own flag. This is called from onCreatePreferences and
     * again for every fieldsSettingVisibility emission, so it must come after the switches are
     * assigned.
     */
    fun updateSettingsVisibility(fieldsSettingVisibility: FieldsSettingVisibility) {
        manageProductOwner.isVisible = fieldsSettingVisibility.ownerVisible
        confirmSourcePackage.isVisible = fieldsSettingVisibility.packageVisible
        requireDestPackage.isVisible = fieldsSettingVisibility.packageVisible
        managePackages.isVisible = fieldsSettingVisibility.packageVisible
        allowCreatingNewPackages.isVisible = fieldsSettingVisibility.packageVisible
        confirmDestinationLocation.isVisible = fieldsSettingVisibility.confirmDestinationLocationVisible
    }

    /**
     * This private function shadows the constructor name inside this class. It forwards to the
     * overload that takes onChange, passing the default of false when isChecked is omitted.
     */
    private fun SwitchPreferenceCompat(
        key: String,
        @StringRes title: Int,
        @StringRes summary: Int,
        isChecked: Boolean = false,
        action: (Boolean) -> Unit
    ): SwitchPreferenceCompat = SwitchPreferenceCompat(key, title, summary, isChecked, onChange = action)

    /**
     * Hiding the previous dialog first means repeated Progress emissions replace the tracked
     * dialog instead of leaving earlier ones open.
     */
    private fun showProgress() {
        progressDialog?.run(DialogUtil::hideDialog)
        progressDialog = DialogUtil.showProgress(R.string.progress_loading, requireContext())
    }

    /**
     * The dialog is hidden but the reference is kept, so a later showProgress or hideProgress
     * calls hideDialog on it again.
     */
    private fun hideProgress() {
        progressDialog?.run(DialogUtil::hideDialog)
    }

    /**
     * Enabling or disabling the root screen applies to all its switches together. Under cluster
     * picking, allowChangeDestination stays disabled either way.
     */
    private fun updateSettingsAvailability(isTypeBasedSettingsAvailable: Boolean) {
        screen.isEnabled = isTypeBasedSettingsAvailable
    }

    /**
     * Runs after super.onStop and clears the subtitle that onStart set, when the host is a
     * WarehouseSettingsActivity.
     */
    override fun onStop() {
        super.onStop()
        (activity as? WarehouseSettingsActivity)?.resetToolbarSubtitle()
    }

    /**
     * The result is published before popping, so a listener registered for "RELOAD_SETTINGS" on
     * the parent manager gets an empty bundle as its signal to reload.
     */
    override fun finishFragment() {
        parentFragmentManager.setFragmentResult("RELOAD_SETTINGS", bundleOf())
        parentFragmentManager.popBackStack()
    }

    companion object {
        private const val ARG_STOCK_PICKING_ZONE = "arg_stock_picking_zone"
        private const val ARG_STOCK_PICKING_TYPE_ID = "arg_stock_picking_type_id"
        private const val USE_SETTINGS_FROM_OPERATION_TYPE = "use_settings_from_operation_type"
        private const val ARG_INITIAL_FIELDS_SETTINGS_VISIBILITY = "arg_initial_fields_settings_visibility"

        /**
         * Every constructor argument goes into the bundle, and the fragment's lazy members read it
         * back from there. The zone comes back with an ALL fallback and the operation type may be
         * null. The settings flag defaults to true, which disables the screen at first.
         */
        fun newInstance(
            stockPickingZone: StockPickingZone,
            stockPickingTypeId: StockPickingType? = null,
            initialFieldsSettingsVisibility: FieldsSettingVisibility? = null,
            useSettingsFromOperationType: Boolean = true
        ): FieldSettingsFragment {
            return FieldSettingsFragment().apply {
                arguments = bundleOf(
                    ARG_STOCK_PICKING_ZONE to stockPickingZone,
                    ARG_STOCK_PICKING_TYPE_ID to stockPickingTypeId,
                    ARG_INITIAL_FIELDS_SETTINGS_VISIBILITY to initialFieldsSettingsVisibility,
                    USE_SETTINGS_FROM_OPERATION_TYPE to useSettingsFromOperationType
                )
            }
        }
    }
}
