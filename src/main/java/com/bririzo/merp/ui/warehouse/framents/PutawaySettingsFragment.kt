/*
 * Adds two putaway switches to the shared warehouse settings screen and keeps them in step with a
 * view model. User toggles reach the view model through onChange callbacks. The view model's flows
 * push the checked state and visibility back into the switches once the view exists. Both switches
 * are built in onCreatePreferences, which the preference framework runs before onViewCreated, so
 * the collectors find the lateinit fields set.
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
import com.bririzo.merp.ui.warehouse.viewmodels.PutawaySettingsViewModel
import kotlinx.coroutines.launch

class PutawaySettingsFragment : BaseWarehouseSettingsFragment() {
    /**
     * Built lazily on first access, so uuid and the context are read at that point; the same uuid
     * also prefixes both preference keys below.
     */
    override val viewModel: PutawaySettingsViewModel by viewModels {
        PutawaySettingsViewModel.getFactory(
            uuid,
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        )
    }

    override val stockPickingZone = StockPickingZone.PUTAWAY

    /**
     * Assigned in onCreatePreferences; reading either switch before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var setAutoValidate: SwitchPreferenceCompat

    lateinit var managePackages: SwitchPreferenceCompat

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        setAutoValidate = SwitchPreferenceCompat(
            uuid + "set_auto_validate",
            R.string.apply_all_items, R.string.apply_all_items_summary, true,
            onChange = viewModel::updateSetAutoValidate
        )

        managePackages = SwitchPreferenceCompat(
            uuid + "package_button_key",
            R.string.packages, R.string.manage_packages_description_setting, true,
            onChange = viewModel::updateManagePackages
        )

        // Appended after any preferences the base class already put on screen.
        screen.addPreference(setAutoValidate)
        screen.addPreference(managePackages)

        preferenceScreen = screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            // Collection stops when the view is destroyed and starts again if a new view reaches
            // CREATED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Visibility comes from its own flow, apart from the checked state collected
                // below.
                viewModel.managePackagesVisible.collect { managePackages.isVisible = it }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.setAutoValidate.collect { setAutoValidate.isChecked = it }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.managePackages.collect { managePackages.isChecked = it }
            }
        }
    }
}
