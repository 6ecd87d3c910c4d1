/*
 * Builds the inventory zone's warehouse settings screen with two switches, one for packages and
 * one for product owners, and keeps them in step with InventorySettingsViewModel.
 * onCreatePreferences creates the switches and forwards each toggle to the view model.
 * onViewCreated then collects the view model's flows to set each switch's visibility and checked
 * state. The lateinit switches exist before those collectors run, because preferences are created
 * before the view.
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
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.viewmodels.InventorySettingsViewModel
import kotlinx.coroutines.launch

class InventorySettingsFragment : BaseWarehouseSettingsFragment() {

    lateinit var packageButton: SwitchPreferenceCompat
    lateinit var ownerButton: SwitchPreferenceCompat

    /**
     * The viewModels delegate builds this lazily on first access, so requireContext() is only
     * called once the fragment is attached.
     */
    override val viewModel: InventorySettingsViewModel by viewModels {
        InventorySettingsViewModel.getFactory(
            uuid,
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        )
    }

    /**
     * Tells the base settings fragment which picking zone this screen configures.
     */
    override val stockPickingZone: StockPickingZone
        get() = StockPickingZone.INVENTORY

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Keys are prefixed with uuid so that screens with different uuid values use different
        // preference keys. The trailing lambda hands each toggle value to the view model.
        packageButton = SwitchPreferenceCompat(
            key = uuid + "package_button_key",
            title = R.string.packages,
            summary = R.string.manage_packages_description_setting_inventory,
            false
        ) { viewModel.updateManagePackages(it) }

        ownerButton = SwitchPreferenceCompat(
            key = uuid + "owner_button_key",
            title = R.string.manage_product_owner_title,
            summary = R.string.manage_product_owner_description_inventory,
            false
        ) { viewModel.updateManageOwner(it) }

        screen.addPreference(packageButton)
        screen.addPreference(ownerButton)
        // The screen is assigned only after both switches are added to it.
        preferenceScreen = screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Settings buttons visibility
        lifecycleScope.launch {
            // repeatOnLifecycle starts collecting once the view reaches CREATED and cancels when
            // the view is destroyed. Each flow gets its own coroutine because collect suspends
            // until it is cancelled.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    viewModel.packageVisible.collect {
                        packageButton.isVisible = it
                    }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                    viewModel.ownerVisible.collect {
                        ownerButton.isVisible = it
                    }
            }
        }

        // Settings buttons state
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // The checked state follows managePackages, so the view model supplies the value
                // the switch shows.
                viewModel.managePackages.collect {
                    packageButton.isChecked = it
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.manageOwner.collect {
                    ownerButton.isChecked = it
                }
            }
        }
    }
}
