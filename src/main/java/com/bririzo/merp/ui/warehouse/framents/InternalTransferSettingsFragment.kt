/*
 * Builds the settings screen for internal transfers: switches and one list preference whose
 * changes go to InternalTransferSettingsViewModel, most of them also logged as analytics events.
 * onCreatePreferences creates every preference, wires their change callbacks and adds them to the
 * screen, with package and owner switches only when tracking is on. onViewCreated then collects
 * the view model's flows and writes each value back into its preference, so the UI follows the
 * stored state. On servers reporting v11 or higher, checking "move multiple items" clears and
 * disables "hold destination location".
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.viewmodels.InternalTransferSettingsViewModel
import com.bririzo.merp.util.ErpPreference

class InternalTransferSettingsFragment : BaseWarehouseSettingsFragment() {
    override val stockPickingZone = StockPickingZone.INTERNAL_TRANSFER
    /**
     * The factory lambda runs on first access of viewModel, so the fragment must be attached by
     * then for requireContext to succeed. The view model gets uuid and the app's default
     * SharedPreferences.
     */
    public override val viewModel by viewModels<InternalTransferSettingsViewModel> {
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        InternalTransferSettingsViewModel.getFactory(uuid, preferences)
    }

    /**
     * All these fields are assigned in onCreatePreferences, which runs before onViewCreated, so
     * the collectors there never touch an uninitialised lateinit. That holds even for switches
     * never added to the screen.
     */
    internal lateinit var moveMultipleItems: SwitchPreferenceCompat
    internal lateinit var holdSourceLocation: SwitchPreferenceCompat
    internal lateinit var holdDestinationLocation: SwitchPreferenceCompat
    internal lateinit var setAvailableSourceLocation: SwitchPreferenceCompat
    internal lateinit var allowMoveMore: SwitchPreferenceCompat
    internal lateinit var lotForLocation: SwitchPreferenceCompat
    internal lateinit var ownerButton: SwitchPreferenceCompat
    internal lateinit var askInternalTransfer: ListPreference
    internal lateinit var packageButton: SwitchPreferenceCompat
    internal lateinit var createPackagesButton: SwitchPreferenceCompat
    internal lateinit var autofillItemQuantity: SwitchPreferenceCompat

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Each key is uuid plus a fixed suffix, so two different uuid values never share a stored
        // setting. The trailing lambda gets the switch's boolean state, logs an on/off event and
        // forwards the same value to the view model.
        moveMultipleItems = SwitchPreferenceCompat(
            uuid + "move_multiple_products_key",
            R.string.move_multiple_items_title,
            R.string.move_multiple_items_description,
            layoutResource = R.layout.widget_preference
        ) { isChecked ->
            Events.eventInternalTransferSetting(if (isChecked) "move_multiple_on" else "move_multiple_off")
            viewModel.updateMoveMultipleItems(isChecked)
        }
        holdSourceLocation = SwitchPreferenceCompat(
            uuid + "hold_source_location_key",
            R.string.hold_source_location_title,
            R.string.hold_source_location_description,
            layoutResource = R.layout.widget_preference
        ) { isChecked ->
            Events.eventInternalTransferSetting(if (isChecked) "hold_source_on" else "hold_source_off")
            viewModel.updateHoldSourceLocation(isChecked)
        }
        holdDestinationLocation = SwitchPreferenceCompat(
            uuid + "hold_destination_location_key",
            R.string.hold_destination_location_title,
            R.string.hold_destination_location_description,
            layoutResource = R.layout.widget_preference
        ) { isChecked ->
            Events.eventInternalTransferSetting(if (isChecked) "hold_destination_on" else "hold_destination_off")
            viewModel.updateHoldDestinationLocation(isChecked)
        }
        setAvailableSourceLocation = SwitchPreferenceCompat(
            uuid + "apply_source_location_key",
            R.string.apply_source_location_title,
            R.string.apply_source_location_description,
            layoutResource = R.layout.widget_preference
        ) { isChecked ->
            Events.eventInternalTransferSetting(if (isChecked) "autofill_source_on" else "autofill_source_off")
            viewModel.updateApplySourceLocation(isChecked)
        }
        allowMoveMore = SwitchPreferenceCompat(
            uuid + "allow_move_more",
            R.string.allow_move_more_title,
            R.string.allow_move_more_description,
            layoutResource = R.layout.widget_preference
        ) { isChecked ->
            Events.eventInternalTransferSetting(if (isChecked) "move_more_on" else "move_more_off")
            viewModel.updateAllowMoveMore(isChecked)
        }
        lotForLocation = SwitchPreferenceCompat(
            uuid + "lot_for_location",
            R.string.lot_for_location_title,
            R.string.lot_for_location_description,
            layoutResource = R.layout.widget_preference
        ) { isChecked ->
            Events.eventInternalTransferSetting(if (isChecked) "lot_for_location_on" else "lot_for_location_off")
            viewModel.updateLotForLocation(isChecked)
        }
        // "ask me every time" is passed as the default value, and the entries and entry values
        // come from the two resource arrays. The callback's first argument is ignored and only the
        // selected value goes to the view model. Unlike most of the switches, no analytics event
        // is logged here.
        askInternalTransfer = ListPreference(
            uuid + "ask_save_internal_transfer",
            R.string.ask_save_internal_transfer_title,
            R.string.ask_save_internal_transfer_summary,
            R.string.ask_save_internal_transfer_dialog_title,
            "ask me every time",
            entries = R.array.ask_internal_transfers_names,
            entryValues = R.array.ask_internal_transfers_values
        ) { _, value ->
            viewModel.updateAskSaveInternalTransfer(value)
        }
        packageButton = SwitchPreferenceCompat(
            uuid + "package_button_key",
            R.string.packages,
            R.string.manage_packages_description_setting,
            layoutResource = R.layout.widget_preference
        ) {
            Events.eventInternalTransferSetting(if (it) "package_button_on" else "package_button_off")
            viewModel.updateManagePackages(it)
        }
        // Like autofillItemQuantity, this switch updates the view model without logging an event.
        createPackagesButton = SwitchPreferenceCompat(
            uuid + "create_package_button_key",
            R.string.allow_create_packages,
            R.string.allow_create_packages_summary,
            layoutResource = R.layout.widget_preference
        ) {
            viewModel.updateCreatePackages(it)
        }
        ownerButton = SwitchPreferenceCompat(
            uuid + "owner_button_key",
            R.string.manage_product_owner_title,
            R.string.manage_product_owner_description,
            layoutResource = R.layout.widget_preference
        ) {
            Events.eventInternalTransferSetting(if (it) "owner_button_on" else "owner_button_off")
            viewModel.updateManageProductOwner(it)
        }
        autofillItemQuantity = SwitchPreferenceCompat(
            uuid + "autofill_item_quantity",
            R.string.autofill_item_quantity_title,
            R.string.autofill_item_quantity_description,
            layoutResource = R.layout.widget_preference
        ) {
            viewModel.updateAutofillItemQuantity(it)
        }

        if (ErpService.getInstance().isV11AndHigher) {
            // Holding the destination location is not available while moving multiple items
            moveMultipleItems.setOnPreferenceClickListener {
                // The listener reads the already-toggled checked state. For example, turning move
                // multiple on gives true, so the destination switch is unchecked and disabled.
                // Turning it off gives false, so the destination switch is enabled again but left
                // unchecked.
                val isMovingMultipleCheck = moveMultipleItems.isChecked
                if (isMovingMultipleCheck) {
                    holdDestinationLocation.isChecked = false
                }
                holdDestinationLocation.isEnabled = !isMovingMultipleCheck
                // Returning true tells the preference framework the click was handled.
                true
            }
        }

        // The order of addPreference calls sets the order of rows on screen. The package switches
        // come first, and only when package tracking is enabled in ErpPreference.
        preferenceScreen = screen.apply {
            if (ErpPreference.isTrackingPackage(requireContext())) {
                addPreference(packageButton)
                addPreference(createPackagesButton)
            }
            addPreference(moveMultipleItems)
            addPreference(holdSourceLocation)
            addPreference(holdDestinationLocation)
            // This sets the destination switch's starting enabled state from the current move
            // multiple value, so the two agree before any click. It is set only once, here when
            // the screen is built.
            holdDestinationLocation.let { it.isEnabled = !moveMultipleItems.isChecked }
            addPreference(setAvailableSourceLocation)
            addPreference(allowMoveMore)
            addPreference(lotForLocation)
            // The owner switch appears only when owner tracking is enabled.
            if (ErpPreference.isTrackingOwner(requireContext())) addPreference(ownerButton)
            addPreference(askInternalTransfer)
            addPreference(autofillItemQuantity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each flow gets its own launch because collect suspends until its flow completes. Sharing
        // one coroutine would leave later flows waiting behind earlier ones.
        launchOnCreated {
            viewModel
                .holdSourceLocation
                .collect {
                    // Setting isChecked here mirrors the view model's value into the switch. This
                    // happens for every emission, including the first.
                    holdSourceLocation.isChecked = it
                }
        }

        launchOnCreated {
            viewModel
                .holdDestinationLocation
                .collect {
                    holdDestinationLocation.isChecked = it
                }
        }

        launchOnCreated {
            viewModel
                .moveMultipleItems
                .collect {
                // The enabled state of holdDestinationLocation is not updated here, only the
                // checked state of moveMultipleItems. Enabling and disabling stays tied to the
                // click listener and the setup step in onCreatePreferences.
                moveMultipleItems.isChecked = it
            }
        }

        launchOnCreated {
            viewModel
                .managePackages
                .collect {
                    // These values are written even when the package switches are not on the
                    // screen, because the switch objects always exist.
                    packageButton.isChecked = it
                }
        }

        launchOnCreated {
            viewModel
                .allowCreatingNewPackages
                .collect {
                    createPackagesButton.isChecked = it
                }
        }

        launchOnCreated {
            viewModel
                .manageProductOwner
                .collect {
                    // As with the package switches, this runs even when owner tracking is off and
                    // ownerButton was never added to the screen.
                    ownerButton.isChecked = it
                }
        }

        launchOnCreated {
            viewModel
                .applySourceLocation
                .collect {
                    setAvailableSourceLocation.isChecked = it
                }
        }

        launchOnCreated {
            viewModel
                .askInternalTransfer
                .collect {
                    // The list preference takes the emitted string as its selected entry value.
                    askInternalTransfer.value = it
                }
        }

        launchOnCreated {
            viewModel
                .allowMoveMore
                .collect {
                    allowMoveMore.isChecked = it
                }
        }

        launchOnCreated {
            viewModel
                .lotForLocation
                .collect {
                    lotForLocation.isChecked = it
                }
        }

        launchOnCreated {
            viewModel
                .autofillItemQuantity
                .collect {
                // The autofill switch is the last preference added and the last one synced. It
                // follows the same pattern as the other collectors.
                autofillItemQuantity.isChecked = it
            }
        }
    }
}
