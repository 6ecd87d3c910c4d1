/*
 * Builds the order-recheck warehouse settings screen on the base settings fragment and adds a
 * blind recheck switch. Toggling the switch passes the new value to the view model, and a
 * collector started in onViewCreated writes the view model's isBlindRecheck value back into the
 * switch. onCreatePreferences must run first so blindRecheck is initialized before collection
 * starts.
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
import com.bririzo.merp.ui.warehouse.viewmodels.OrderRecheckSettingsViewModel
import kotlinx.coroutines.launch

class OrderRecheckSettingsFragment : BaseWarehouseSettingsFragment() {

    override val viewModel: OrderRecheckSettingsViewModel by viewModels {
        // The factory receives uuid and the default SharedPreferences.
        OrderRecheckSettingsViewModel.getFactory(
            uuid, PreferenceManager.getDefaultSharedPreferences(requireContext())
        )
    }

    override val stockPickingZone: StockPickingZone = StockPickingZone.ORDER_RECHECK

    private lateinit var blindRecheck: SwitchPreferenceCompat


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // The key is prefixed with uuid, so each uuid keeps its own stored value, and the default
        // is off.
        blindRecheck = SwitchPreferenceCompat(uuid + "blind_order_recheck",
            R.string.blind_recheck, R.string.blind_recheck_summary,
            false
        ) { viewModel.updateBlindRecheck(it) }
        // The blind recheck option is only offered on Odoo 15 and newer
        if (ErpService.getInstance().isV15AndHigher) {
            screen.addPreference(blindRecheck)
        }
        // This is assigned only after the optional switch is added, so the switch shows on the
        // installed screen.
        preferenceScreen = screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch {
            // Collection runs while the view is at least CREATED, stops when the view is
            // destroyed, and restarts for a new view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.isBlindRecheck.collect {
                    // This also runs when the switch was never added to the screen, because the
                    // switch is still created in onCreatePreferences.
                    blindRecheck.isChecked = it
                }
            }
        }
    }
}
