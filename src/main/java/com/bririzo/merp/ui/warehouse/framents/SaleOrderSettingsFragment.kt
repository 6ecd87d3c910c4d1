/*
 * Shows a warehouse settings screen for one stock picking zone and adds a switch for showing the
 * quantity dialog first. The zone is stored in the arguments by newInstance and read back each
 * time stockPickingZone is accessed. The view model is built lazily with the default shared
 * preferences and a PO-zone flag. Toggling the switch calls the view model, whose flow then sets
 * the switch's checked state.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.viewmodels.SaleOrderSettingsViewModel
import java.io.Serializable
import kotlinx.coroutines.launch

class SaleOrderSettingsFragment : BaseWarehouseSettingsFragment() {

    companion object {
        private const val ARG_STOCK_PICKING_ZONE =
            "SaleOrderSettingsFragment.ARG_STOCK_PICKING_ZONE"

        fun newInstance(stockPickingZone: StockPickingZone) =
            SaleOrderSettingsFragment().apply {
                // bundleOf stores the enum as a Serializable, which is why the getter reads it
                // back with getSerializable.
                bundleOf(
                    ARG_STOCK_PICKING_ZONE to stockPickingZone
                )
                    .also { arguments = it }
            }
    }

    override val viewModel: SaleOrderSettingsViewModel by viewModels {
        // The last argument is true only when the zone is PO; every other zone passes false.
        SaleOrderSettingsViewModel.getFactory(
            uuid,
            PreferenceManager.getDefaultSharedPreferences(requireContext()),
            stockPickingZone == StockPickingZone.PO
        )
    }

    override val stockPickingZone: StockPickingZone
        get() {
            val bundle = requireArguments()
            // The typed getSerializable overload exists only from API 33
            val serializable: Serializable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(ARG_STOCK_PICKING_ZONE, StockPickingZone::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getSerializable(ARG_STOCK_PICKING_ZONE) as? StockPickingZone
            }
            // Throws if the arguments or the zone are missing, so the fragment must be created
            // through newInstance.
            return serializable!! as StockPickingZone
        }

    private lateinit var showQtyDialogFirst: SwitchPreferenceCompat

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // The key is uuid followed by a fixed suffix, so the stored switch value is kept
        // separately for each uuid.
        showQtyDialogFirst = SwitchPreferenceCompat(
            key = uuid + "po_so_show_qty_dialog",
            title = R.string.po_so_show_qty_dialog_title,
            summary = R.string.po_so_show_qty_dialog_summary,
            layoutResource = R.layout.widget_preference_corner_rounded_2,
            onChange = viewModel::updateShowQtyDialogFirst
        )
        screen.addPreference(showQtyDialogFirst)

        preferenceScreen = screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            // Collection restarts each time the view reaches CREATED and stops when the view is
            // destroyed; onCreatePreferences has already run by then, so the lateinit switch is
            // set.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.showQtyDialogFirst.collect {
                    showQtyDialogFirst.isChecked = it
                }
            }
        }
    }
}
