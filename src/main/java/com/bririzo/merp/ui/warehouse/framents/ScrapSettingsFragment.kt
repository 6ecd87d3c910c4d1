/*
 * Builds the scrap-zone warehouse settings screen by adding package and product-owner switches to
 * the base screen. Toggling a switch forwards the new value to the view model, and view-model
 * flows drive each switch's visibility and checked state. The switches are created in
 * onCreatePreferences, which runs before onViewCreated, so the collectors find them initialized.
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
import com.bririzo.merp.ui.warehouse.viewmodels.ScrapSettingsViewModel
import kotlinx.coroutines.launch

class ScrapSettingsFragment : BaseWarehouseSettingsFragment() {

    /**
     * Created lazily on first access and scoped to this fragment; the factory receives the
     * fragment's uuid and the default SharedPreferences.
     */
    override val viewModel: ScrapSettingsViewModel by viewModels {
        ScrapSettingsViewModel.getFactory(uuid, PreferenceManager.getDefaultSharedPreferences(requireContext()))
    }

    override val stockPickingZone: StockPickingZone = StockPickingZone.SCRAP

    private lateinit var packageButton: SwitchPreferenceCompat
    private lateinit var ownerButton: SwitchPreferenceCompat

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // The uuid prefix keeps keys distinct per instance, e.g. a uuid of abc gives
        // abcpackage_button_key.
        packageButton = SwitchPreferenceCompat(
            "${uuid}package_button_key",
            R.string.packages,
            R.string.manage_packages_description_setting_inventory,
            onChange = { viewModel.updateManagePackages(it) }
        )
        ownerButton = SwitchPreferenceCompat(
            "${uuid}owner_button_key",
            R.string.manage_product_owner_title,
            R.string.manage_product_owner_description_inventory,
            onChange = { viewModel.updateManageOwner(it) }
        )
        // Appended after whatever the base class already placed on screen, then the screen is
        // installed.
        screen.addPreference(packageButton)
        screen.addPreference(ownerButton)
        preferenceScreen = screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each flow gets its own coroutine because collect suspends until cancelled, so a second
        // collect in the same block would never start. Collection stops when this view is
        // destroyed, and each new view launches fresh collectors here.
        lifecycleScope.launch {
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
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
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
