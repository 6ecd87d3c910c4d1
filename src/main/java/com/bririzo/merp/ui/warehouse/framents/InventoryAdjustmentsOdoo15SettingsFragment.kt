/*
 * Builds the settings screen for inventory adjustments from four switches and keeps them in step
 * with a view model. In onCreatePreferences each switch gets a key prefixed with uuid, and its
 * trailing block passes the new value to the matching view model update method. The switches go on
 * screen, which becomes the preference screen. onViewCreated then collects the view model's flows,
 * writing their values back into the switches' checked state and, for startCountFromZero, its
 * enabled state.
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
import com.bririzo.merp.ui.warehouse.viewmodels.InventoryAdjustmentsOdoo15SettingsViewModel
import kotlinx.coroutines.launch

class InventoryAdjustmentsOdoo15SettingsFragment : BaseWarehouseSettingsFragment() {
    override val stockPickingZone: StockPickingZone
        get() = StockPickingZone.INVENTORY_ADJUSTMENT

    /**
     * The factory gets uuid and the default shared preferences. requireContext() is only reached
     * on first access, so that access must come after the fragment is attached.
     */
    override val viewModel: InventoryAdjustmentsOdoo15SettingsViewModel by viewModels {
        InventoryAdjustmentsOdoo15SettingsViewModel.getFactory(
            uuid,
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        )
    }

    /**
     * All four switches are assigned in onCreatePreferences, which runs during onCreate and so
     * before onViewCreated. Reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var startCountFromZero: SwitchPreferenceCompat
    lateinit var hideProductsQuantity: SwitchPreferenceCompat
    lateinit var hideApplyButton: SwitchPreferenceCompat
    lateinit var fastCount: SwitchPreferenceCompat

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Prefixing uuid keeps one screen's keys apart from another's in the shared file. For
        // example, uuid "X" yields the key "Xstart_count_from_zero".
        startCountFromZero = SwitchPreferenceCompat(
            key = uuid + "start_count_from_zero",
            title = R.string.start_count_from_zero_title,
            summary = R.string.start_count_from_zero_summary,
            defaultValue = false,
        ) { viewModel.updateStartCountFromZero(it) }

        hideProductsQuantity = SwitchPreferenceCompat(
            key = uuid + "hide_products_quantity",
            title = R.string.hide_products_quantity_title,
            summary = R.string.hide_products_quantity_summary,
            defaultValue = false
        ) { viewModel.updateHideProductsQuantity(it) }

        hideApplyButton = SwitchPreferenceCompat(
            key = uuid + "hide_apply_button",
            title = R.string.hide_apply_button_title,
            summary = R.string.hide_apply_button_summary,
            defaultValue = false
        ) { viewModel.updateHideApplyButton(it) }

        fastCount = SwitchPreferenceCompat(
            key = uuid + "fast_count",
            title = R.string.fast_count_title,
            summary = R.string.fast_count_summary,
            defaultValue = false
        ) { viewModel.updateFastCount(it) }

        screen.addPreference(startCountFromZero)
        screen.addPreference(hideProductsQuantity)
        screen.addPreference(hideApplyButton)
        screen.addPreference(fastCount)
        // The preference screen is assigned only after all four switches are added.
        preferenceScreen = screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            // Collection runs while the view lifecycle is at least CREATED and is cancelled when
            // the view is destroyed. A recreated view starts collecting again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.startCountFromZero.collect {
                    startCountFromZero.isChecked = it
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Only this switch has its enabled state driven by the view model. The other
                // switches stay enabled as built.
                viewModel.startCountFromZeroEnable.collect {
                    startCountFromZero.isEnabled = it
                }
            }
        }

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
                viewModel.fastCount.collect {
                    fastCount.isChecked = it
                }
            }
        }
    }
}
