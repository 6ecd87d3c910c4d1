/*
 * Builds the inventory-adjustment settings screen from four switch preferences and keeps each one
 * in sync with a matching flow on the view model. Toggling a switch passes its new value through
 * its callback to the view model's update method, and each flow emission sets the switch's checked
 * state. The switches are created in onCreatePreferences, which the preference fragment runs
 * during onCreate, so they are assigned before onViewCreated starts the collectors that read them.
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
import com.bririzo.merp.ui.warehouse.viewmodels.InventoryAdjustmentsSettingsViewModel
import kotlinx.coroutines.launch

class InventoryAdjustmentsSettingsFragment: BaseWarehouseSettingsFragment() {

    /**
     * The factory lambda runs only on first access of viewModel, so requireContext is reached only
     * after the fragment is attached; the view model receives the fragment's uuid and the default
     * shared preferences.
     */
    override val viewModel: InventoryAdjustmentsSettingsViewModel by viewModels {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

        InventoryAdjustmentsSettingsViewModel.getFactory(
            uuid,
            sharedPreferences,
        )
    }


    override val stockPickingZone: StockPickingZone
        get() = StockPickingZone.INVENTORY_ADJUSTMENT

    /**
     * Assigned in onCreatePreferences; reading any of these switches earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var showInventorLine: SwitchPreferenceCompat
    lateinit var confirmLot: SwitchPreferenceCompat
    lateinit var blindInventory: SwitchPreferenceCompat
    lateinit var setQtyToZero: SwitchPreferenceCompat


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Each key begins with the string form of uuid, so stored values stay separate for each
        // uuid; the boolean argument is the switch's default.
        showInventorLine = SwitchPreferenceCompat(
            "$uuid" + "show_all_line",
            R.string.show_all_product_line,
            R.string.show_all_product_line_summary,
            true,
        ){
            viewModel.updateShowInventoryLine(it)
        }

        confirmLot = SwitchPreferenceCompat(
            "$uuid" + "confirm_lot",
            R.string.confirm_serials_lot,
            R.string.confirm_serials_lot_summary,
            false
        ){
            viewModel.updateConfirmLot(it)
        }

        blindInventory = SwitchPreferenceCompat(
            "$uuid" + "blind_inventory",
            R.string.blind_inventory,
            R.string.blind_inventory_description,
            false
        ){
            viewModel.updateBlindInventory(it)
        }

        setQtyToZero = SwitchPreferenceCompat(
            "$uuid" + "set_qty_to_zero",
            R.string.default_to_zero,
            R.string.default_to_zero_summary,
            true
        ){
            viewModel.updateSetQtyToZero(it)
        }


        screen.addPreference(showInventorLine)
        screen.addPreference(confirmLot)
        screen.addPreference(blindInventory)

        // setQtyToZero is always built but is added to the screen only when the service instance
        // reports isV13; its collector below still updates it when hidden.
        if(ErpService.getInstance().isV13){
            screen.addPreference(setQtyToZero)
        }
        preferenceScreen = screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each collector restarts whenever the view lifecycle reaches CREATED and is cancelled
        // when it falls below that state, so a recreated view shows the latest value.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.showInventoryLine.collect {
                    showInventorLine.isChecked = it
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.confirmLot.collect {
                    confirmLot.isChecked = it
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.blindInventory.collect {
                    blindInventory.isChecked = it
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.setQtyToZero.collect {
                    setQtyToZero.isChecked = it
                }
            }
        }
    }
}
