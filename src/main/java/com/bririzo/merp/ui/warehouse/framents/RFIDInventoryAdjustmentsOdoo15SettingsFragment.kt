/*
 * Builds a settings screen with three switches for the RFID inventory adjustment zone and keeps
 * them in step with a view model. Toggling a switch passes its new value to the matching view
 * model update method. Each view model flow is collected in onViewCreated and written back into
 * that switch's checked state. onCreatePreferences runs before onViewCreated, so the lateinit
 * switches exist before any collector touches them.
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
import com.bririzo.merp.ui.warehouse.viewmodels.RFIDInventoryAdjustmentsOdoo15SettingsViewModel
import kotlinx.coroutines.launch

class RFIDInventoryAdjustmentsOdoo15SettingsFragment: BaseWarehouseSettingsFragment() {

    override val stockPickingZone: StockPickingZone
        get() = StockPickingZone.RFID_INVENTORY_ADJUSTMENT

    /**
     * Created lazily on first access, which happens only once the fragment is attached, so
     * requireContext is safe to call here. The uuid and default shared preferences go to the
     * factory.
     */
    override val viewModel: RFIDInventoryAdjustmentsOdoo15SettingsViewModel by viewModels {
        RFIDInventoryAdjustmentsOdoo15SettingsViewModel.getFactory(
            uuid, PreferenceManager.getDefaultSharedPreferences(requireContext())
        )
    }

    private lateinit var hideProductsQuantity: SwitchPreferenceCompat
    private lateinit var hideApplyButton: SwitchPreferenceCompat
    private lateinit var applyAllLinesAutomatically: SwitchPreferenceCompat

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Keys are prefixed with uuid so that each settings instance keeps its own values. A new
        // switch starts unchecked, and the lambda receives its new checked state.
        hideProductsQuantity = SwitchPreferenceCompat(
            uuid + "hide_products_quantity", R.string.hide_products_quantity_title,
            R.string.hide_products_quantity_summary,
            false
        ) { viewModel.updateHideProductsQuantity(it) }

        hideApplyButton = SwitchPreferenceCompat(
            uuid + "hide_apply_button", R.string.hide_apply_button_title,
            R.string.hide_apply_button_summary,
            false
        ) { viewModel.updateHideApplyButton(it) }

        applyAllLinesAutomatically = SwitchPreferenceCompat(
            uuid + "apply_all_lines_automatically", R.string.apply_all_lines_automatically_title,
            R.string.apply_all_lines_automatically_summary,
            false
        ) { viewModel.updateApplyAllLinesAutomaticallyButton(it) }

        // The switches appear on the screen in the order they are added.
        screen.addPreference(hideProductsQuantity)
        screen.addPreference(hideApplyButton)
        screen.addPreference(applyAllLinesAutomatically)

        preferenceScreen = screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each flow needs its own coroutine because collect suspends for as long as the flow is
        // active. One coroutine would never reach the second collect. repeatOnLifecycle cancels
        // collection when the view is destroyed and restarts it when a new view is created.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.hideProductsQuantity.collect {
                    hideProductsQuantity.isChecked = it
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.hideApplyButton.collect {
                    hideApplyButton.isChecked = it
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.applyAllLinesAutomatically.collect {
                    applyAllLinesAutomatically.isChecked = it
                }
            }
        }
    }
}
