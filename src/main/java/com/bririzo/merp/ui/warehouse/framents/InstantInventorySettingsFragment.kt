/*
 * Builds the instant-inventory settings screen from switch preferences. Each switch's change
 * callback forwards the new value to InstantInventorySettingsViewModel, and every callback except
 * the create-packages one also reports an analytics event. The switches are created in
 * onCreatePreferences and appended to the base class's screen in a fixed order; only then is that
 * screen installed. Switch keys are prefixed with uuid, which also goes to the view model factory
 * together with the default shared preferences. Once the view exists, the owner switch is kept in
 * step with the view model's ownerButtonVisible flow.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.viewmodels.InstantInventorySettingsViewModel
import kotlinx.coroutines.launch

class InstantInventorySettingsFragment : BaseWarehouseSettingsFragment() {

    /**
     * Created lazily on first access through the factory; requireContext throws if that first
     * access happens while the fragment is not attached to a context.
     */
    public override val viewModel: InstantInventorySettingsViewModel by viewModels {
        InstantInventorySettingsViewModel.getFactory(
            uuid,
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        )
    }
    override val stockPickingZone: StockPickingZone = StockPickingZone.INSTANT_INVENTORY

    /**
     * All nine switches are assigned in onCreatePreferences, so reading any of them before that
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var holdLocation: SwitchPreferenceCompat
    lateinit var autoFillLocation: SwitchPreferenceCompat
    lateinit var lotForLocation: SwitchPreferenceCompat
    lateinit var startInventoryWithOne: SwitchPreferenceCompat
    lateinit var prohibitionOnUpdatingInventory: SwitchPreferenceCompat
    lateinit var hideProductsQuantity: SwitchPreferenceCompat
    lateinit var packageButton: SwitchPreferenceCompat
    lateinit var createPackagesButton: SwitchPreferenceCompat
    lateinit var ownerButton: SwitchPreferenceCompat

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Each key is uuid plus a fixed suffix, so the same switch built for a different uuid gets
        // a different key.
        holdLocation =
            SwitchPreferenceCompat(
            uuid + "hold_inventory_location",
            R.string.hold_inventory_location_title,
            R.string.hold_source_inventory_description, false
        ) {
            Events.eventInstantInventorySetting(if (it) "hold_location_on" else "hold_location_off")
            viewModel.updateHoldInventoryLocation(it)
        }

        autoFillLocation =
            SwitchPreferenceCompat(
            uuid + "auto_fill_inventory_location",
            R.string.autofill_location_description,
            R.string.apply_source_location_description, false
        ) {
            Events.eventInstantInventorySetting(if (it) "auto_fill_location_on" else "auto_fill_location_off")
            viewModel.updateAutofillLocation(it)
        }

        lotForLocation =
            SwitchPreferenceCompat(
            uuid + "lot_for_location",
            R.string.lot_for_location_title_ii,
            R.string.lot_for_location_description_ii, false
        ) {
            Events.eventInstantInventorySetting(if (it) "lot_for_location_on" else "lot_for_location_off")
            viewModel.updateLotForLocation(it)
        }

        startInventoryWithOne =
            SwitchPreferenceCompat(
            uuid + "start_inventory_with_one",
            R.string.start_inventory_with_one_title,
            R.string.start_inventory_with_one_description, false
        ) {
            Events.eventInstantInventorySetting(if (it) "start_inventory_with_zero_on" else "start_inventory_with_zero_off")
            viewModel.updateStartInventoryWithOne(it)
        }

        prohibitionOnUpdatingInventory =
            SwitchPreferenceCompat(
            uuid + "prohibition_on_updating_inventory",
            R.string.prohibition_on_updating_inventory_title,
            R.string.prohibition_on_updating_inventory_description, false
        ) {
            Events.eventInstantInventorySetting(if (it) "prohibition_on_updating_inventory_on" else "prohibition_on_updating_inventory_off")
            viewModel.updateProhibitionOnUpdatingInventory(it)
        }

        hideProductsQuantity =
            SwitchPreferenceCompat(
            uuid + "hide_products_quantity",
            R.string.hide_products_quantity_title,
            R.string.hide_products_quantity_summary, false
        ) {
            Events.eventInstantInventorySetting(if (it) "hide_products_quantity_on" else "hide_products_quantity_off")
            viewModel.updateHideProductsQuantity(it)

            // Turning hiding on forces the view model's start-with-one value to true and greys out
            // that switch. Turning it off re-enables the switch but does not reset the value. For
            // example, on then off leaves start-with-one true until the user changes it.
            if (it) {
                //if we are hiding quantities - we need to start inventory with one
                viewModel.updateStartInventoryWithOne(true)
            }
            //and we should not allow user change "start inventory with one"
            startInventoryWithOne.isEnabled = !it
        }

        packageButton =
            SwitchPreferenceCompat(
            uuid + "package_button_key",
            R.string.packages,
            R.string.manage_packages_description_setting_inventory,
            layoutResource = R.layout.widget_preference
        ) {
            Events.eventInstantInventorySetting(if (it) "package_button_on" else "package_button_off")
            viewModel.updateManagePackages(it)
        }

        createPackagesButton =
            SwitchPreferenceCompat(
            uuid + "create_package_button_key",
            R.string.allow_create_packages,
            R.string.allow_create_packages_summary,
            layoutResource = R.layout.widget_preference
        ) {
            // This callback only updates the view model and sends no analytics event.
            viewModel.updateAllowCreatingNewPackages(it)
        }

        ownerButton =
            SwitchPreferenceCompat(
                uuid + "owner_button_key",
                R.string.manage_product_owner_title,
                R.string.manage_product_owner_description_inventory,
                layoutResource = R.layout.widget_preference
            ) {
                Events.eventInstantInventorySetting(if (it) "owner_button_on" else "owner_button_off")
                viewModel.updateManageOwner(it)
            }

        // Preferences appear in the order they are added, so this sequence is the on-screen order.
        // It differs from the order in which the switches were built.
        screen.addPreference(holdLocation)
        screen.addPreference(autoFillLocation)

        screen.addPreference(lotForLocation)

        screen.addPreference(startInventoryWithOne)
        screen.addPreference(ownerButton)
        screen.addPreference(packageButton)
        screen.addPreference(createPackagesButton)

        screen.addPreference(prohibitionOnUpdatingInventory)
        // On older servers the hide-quantity switch is still built but never added, so neither its
        // callback nor the start-with-one lock can be reached from this screen.
        if (ErpService.getInstance().isV15AndHigher()) {
            //available for new versions only
            screen.addPreference(hideProductsQuantity)
        }

        addFastScanningPreference(screen)

        // Installed only after every preference, including the fast-scanning one, has been added
        // to the screen.
        preferenceScreen = screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Launched in the fragment's scope but bound to the view lifecycle: collection runs while
        // the view is at least CREATED and stops when the view is destroyed. A recreated view gets
        // a fresh collector from its own onViewCreated call.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.ownerButtonVisible.collect() {
                    with(ownerButton) {
                        isEnabled = it
                        // Each emission first enables or disables the owner switch from the
                        // emitted value. The view model then sets the checked state from the
                        // current one, so the switch can change without a user tap.
                        isChecked = viewModel.updateOwnerButton(isChecked)
                    }
                }
            }
        }

    }
}
