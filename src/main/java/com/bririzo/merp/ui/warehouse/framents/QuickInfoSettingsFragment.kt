/*
 * Builds the quick-info warehouse settings screen as a set of switches and keeps each switch in
 * step with its view model. Each switch's key is the base class's uuid plus a fixed suffix, and
 * each switch's change callback goes to a matching update method on QuickInfoSettingsViewModel.
 * Which switches appear depends on the server version reported by ErpService and on the stored
 * warehouse role. Once the view exists, one collector per view-model flow writes the latest value
 * back into its switch's checked state.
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
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.viewmodels.QuickInfoSettingsViewModel
import com.bririzo.merp.util.ErpPreference
import kotlinx.coroutines.launch

class QuickInfoSettingsFragment : BaseWarehouseSettingsFragment() {
    /**
     * The factory runs on first access to viewModel, which happens when onCreatePreferences binds
     * the change callbacks, so the fragment must be attached for requireContext to work; the view
     * model receives the uuid and the default SharedPreferences.
     */
    override val viewModel: QuickInfoSettingsViewModel by viewModels {
        QuickInfoSettingsViewModel.getFactory(uuid,
            PreferenceManager.getDefaultSharedPreferences(requireContext()))
    }
    /**
     * These are assigned in onCreatePreferences; the collectors in onViewCreated read them, so
     * that method must run first or they throw on uninitialized access.
     */
    lateinit var groupingQuants: SwitchPreferenceCompat
    lateinit var showScrapButton: SwitchPreferenceCompat
    lateinit var hideProductsQuantity: SwitchPreferenceCompat

    lateinit var fastPrinting: SwitchPreferenceCompat

    lateinit var showRelocateButton: SwitchPreferenceCompat

    override val stockPickingZone: StockPickingZone = StockPickingZone.INFO

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Prefixing each key with uuid keeps the settings separate per uuid instead of shared; for
        // example, uuid "abc" gives the key "abcgrouping_quants".
        groupingQuants = SwitchPreferenceCompat(
            uuid + "grouping_quants",
            R.string.quants_grouping,
            R.string.quants_grouping_summary,
            true,
            onChange = viewModel::updateGroupingQuants
        )
        showScrapButton = SwitchPreferenceCompat(
            uuid + "show_scrap_button",
            R.string.show_scrap_button,
            R.string.show_scrap_button_summary,
            false,
            onChange = viewModel::updateShowScrapButton
        )
        hideProductsQuantity = SwitchPreferenceCompat(
            uuid + "hide_products_quantity",
            R.string.hide_products_quantity_title,
            R.string.hide_products_quantity_summary,
            false,
            onChange = viewModel::updateHideProductsQuantityButton
        )
        fastPrinting = SwitchPreferenceCompat(
            uuid + "fast_printing",
            R.string.fast_printing_title,
            R.string.fast_printing_summary,
            false,
            onChange = viewModel::updateFastPrintingButton
        )
        showRelocateButton = SwitchPreferenceCompat(
            uuid + "show_relocate_button",
            R.string.show_relocate_button,
            R.string.show_relocate_button_summary,
            true,
            onChange = viewModel::updateShowRelocateButton
        )

        with(screen) {
            addPreference(groupingQuants)
            // Grouping is added on every version; these three are added only for version 15 and
            // higher.
            if (ErpService.getInstance().isV15AndHigher()) {
                addPreference(showScrapButton)
                addPreference(hideProductsQuantity)
                addPreference(fastPrinting)
            }
            // The relocate option is offered only to stock managers on v17
            if (ErpService.getInstance().isV17) {
                // All five switches are built even when not added, so the collectors below still
                // set isChecked on switches that are not on the screen.
                if (ErpPreference.getWarehouseRole(requireContext()) == "group_stock_manager") {
                    addPreference(showRelocateButton)
                }
            }
            // This is assigned only after the switches are added, so the screen is attached with
            // its full contents.
            preferenceScreen = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            // Collection starts with the view and is cancelled when the view is destroyed; a
            // recreated view gets fresh collectors from the new onViewCreated call.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.groupingQuants.collect {
                    groupingQuants.isChecked = it
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.showScrapButton.collect {
                    showScrapButton.isChecked = it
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
                viewModel.fastPrinting.collect {
                    fastPrinting.isChecked = it
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.showRelocateButton.collect {
                    showRelocateButton.isChecked = it
                }
            }
        }
    }
}
