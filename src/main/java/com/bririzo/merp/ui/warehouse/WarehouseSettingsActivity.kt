/*
 * Shows the settings screen for one warehouse work zone by hosting a single zone-specific settings
 * fragment under a toolbar. Callers build the launch Intent through the companion overloads. Each
 * overload ends in the five-parameter one, which stores the zone, batch flag, warehouse and
 * optional picking type as extras. onCreate reads these back, titles the toolbar for the zone, and
 * then places the matching fragment in the container unless a restored one is already there. Code
 * holding the activity can swap the toolbar subtitle and restore the zone default, or show and
 * hide the VB info view together with its blur overlay.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ActivityWarehouseSettingsBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.BackListenerFragment
import com.bririzo.merp.ui.util.addBackPressHandler
import com.bririzo.merp.ui.warehouse.framents.BaseWarehouseSettingsFragment
import com.bririzo.merp.ui.warehouse.framents.InstantInventorySettingsFragment
import com.bririzo.merp.ui.warehouse.framents.InternalTransferSettingsFragment
import com.bririzo.merp.ui.warehouse.framents.InventoryAdjustmentsOdoo15SettingsFragment
import com.bririzo.merp.ui.warehouse.framents.InventoryAdjustmentsSettingsFragment
import com.bririzo.merp.ui.warehouse.framents.InventorySettingsFragment
import com.bririzo.merp.ui.warehouse.framents.OrderRecheckSettingsFragment
import com.bririzo.merp.ui.warehouse.framents.PackingSettingsFragment
import com.bririzo.merp.ui.warehouse.framents.PutawaySettingsFragment
import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsFragment
import com.bririzo.merp.ui.warehouse.framents.RFIDInventoryAdjustmentsOdoo15SettingsFragment
import com.bririzo.merp.ui.warehouse.framents.SaleOrderSettingsFragment
import com.bririzo.merp.ui.warehouse.framents.ScrapSettingsFragment
import com.bririzo.merp.ui.warehouse.framents.WarehouseSettingsFragment
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.StockPickingZone.*
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.util.ErpPreference

class WarehouseSettingsActivity : AppCompatActivity() {

    companion object {
        const val GROUP_LINES_WAS_CHANGED = "GROUP_LINES_WAS_CHANGED"

        /**
         * These extra keys are private, so only the newInstance overloads can fill them; onCreate
         * expects the zone extra to be present.
         */
        private const val STOCK_PICKING_ZONE_EXTRA = "STOCK_PICKING_ZONE_EXTRA"
        private const val STOCK_PICKING_TYPE_EXTRA = "STOCK_PICKING_TYPE_EXTRA"
        private const val IS_BATCH_LIST_EXTRA = "IS_BATCH_LIST_EXTRA"
        private const val WAREHOUSE_EXTRA = "WAREHOUSE_EXTRA"

        /**
         * ALL has no named branch in onCreate, so it takes the else paths: the zone name goes into
         * the title and the generic WarehouseSettingsFragment is shown.
         */
        @JvmStatic
        fun newInstance(context: Context): Intent = newInstance(context, ALL)

        /**
         * The named arguments leave the picking type and warehouse at their null defaults.
         */
        @JvmStatic
        fun newInstance(context: Context, stockPickingZone: StockPickingZone): Intent =
            newInstance(context = context, stockPickingZone = stockPickingZone, isBatchList = false)

        @JvmStatic
        fun newInstance(
            context: Context,
            stockPickingZone: StockPickingZone,
            type: StockPickingType?
        ): Intent = newInstance(context, stockPickingZone, type, false)

        @JvmStatic
        fun newInstance(
            context: Context,
            stockPickingZone: StockPickingZone,
            type: StockPickingType?,
            isBatchList: Boolean
        ): Intent = newInstance(context, stockPickingZone, type, isBatchList, null)

        /**
         * The zone is derived from the warehouse and picking type, but null is passed for the
         * warehouse, so no WAREHOUSE_EXTRA value reaches the fragment from this overload.
         */
        @JvmStatic
        fun newInstance(
            context: Context,
            warehouse: Warehouse,
            stockPickingType: StockPickingType
        ): Intent {
            val zone: StockPickingZone = WHTransferSettings.getTypeOfWarehouseZone(warehouse, stockPickingType)
            return newInstance(context, zone, stockPickingType, false, null)
        }

        /**
         * The picking type extra is written only when non-null, so onCreate reads null when it is
         * absent; the warehouse is written even when null.
         */
        @JvmStatic
        fun newInstance(
            context: Context,
            stockPickingZone: StockPickingZone = ALL,
            stockPickingType: StockPickingType? = null,
            isBatchList: Boolean = false,
            warehouse: Warehouse? = null
        ): Intent {
            val intent = Intent(context, WarehouseSettingsActivity::class.java).apply {
                putExtra(STOCK_PICKING_ZONE_EXTRA, stockPickingZone)
                putExtra(IS_BATCH_LIST_EXTRA, isBatchList)
                putExtra(WAREHOUSE_EXTRA, warehouse)
            }

            if (stockPickingType != null) {
                intent.putExtra(STOCK_PICKING_TYPE_EXTRA, stockPickingType)
            }

            return intent
        }
    }

    /**
     * This is set in onCreate, so the public view methods below must not be called before the
     * activity is created.
     */
    private lateinit var binding: ActivityWarehouseSettingsBinding
    /**
     * This is the zone's default subtitle, kept so resetToolbarSubtitle can restore it after
     * setToolbarSubtitle overrides it.
     */
    private var toolbarSubtitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back presses go through BackListenerFragment.dispatchOnBackPressed. The replace call
        // below tags the settings fragment with a string built from BackListenerFragment's name.
        addBackPressHandler { BackListenerFragment.dispatchOnBackPressed(supportFragmentManager) }

        // The contrast theme is applied before the layout is inflated, so the inflated views are
        // built with it.
        if (ErpPreference.isContrastMode(this)) {
            setTheme(R.style.BririzoMaterialThemeDark)
        }

        binding = ActivityWarehouseSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setTitle(R.string.action_settings)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The zone extra is mandatory: both branches use !!, so a launch without it, or with a
        // value of another type, throws here. API 33 and later use the typed getter, and older
        // versions cast the result.
        val stockPickingZone: StockPickingZone = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(STOCK_PICKING_ZONE_EXTRA, StockPickingZone::class.java)!!
        } else {
            (intent.getSerializableExtra(STOCK_PICKING_ZONE_EXTRA) as? StockPickingZone)!!
        }
        val isBatchList: Boolean = intent.getBooleanExtra(IS_BATCH_LIST_EXTRA, false)
        // The warehouse is optional, and a missing or mistyped value gives null.
        val warehouse: Warehouse? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(WAREHOUSE_EXTRA, Warehouse::class.java)
        } else {
            intent.getSerializableExtra(WAREHOUSE_EXTRA) as? Warehouse
        }

        // Every named branch keeps the plain settings title and shows the zone's label as the
        // subtitle; SO and PO use dedicated strings instead of stringResource. The else branch
        // puts the zone name into the title and clears the subtitle. For example, with ALL the
        // title reads as settings of that zone and resetToolbarSubtitle later sets the subtitle to
        // null.
        when (stockPickingZone) {
            PICKING_WAVE -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            WAVE_PICKING -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            CLUSTER_PICKING -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            INTERNAL_TRANSFER -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            INSTANT_INVENTORY -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            INVENTORY -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            INVENTORY_ADJUSTMENT -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            PACKING -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            PUTAWAY -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            INFO -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            SO -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(R.string.create_sales_orders)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            PO -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(R.string.create_purchase_order)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            SCRAP -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            RFID_INVENTORY_ADJUSTMENT -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            ORDER_RECHECK -> {
                binding.toolbar.setTitle(R.string.action_settings)
                toolbarSubtitle = getString(stockPickingZone.stringResource)
                binding.toolbar.subtitle = toolbarSubtitle
            }

            else -> {
                binding.toolbar.title = getString(R.string.settings_of_zone, getString(stockPickingZone.stringResource))
                toolbarSubtitle = null
                binding.toolbar.subtitle = null
            }
        }

        // When the fragment is already shown, don't add it again
        if (supportFragmentManager.findFragmentById(binding.settingsContainer.id) != null) {
            // The toolbar setup runs before this check because a recreated activity has a fresh
            // toolbar that still needs its title. Returning here keeps the restored fragment
            // instead of replacing it with a new instance.
            return
        }

        // The picking type is passed only to the generic fragment in the else branch below.
        val stockPickingType: StockPickingType? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(STOCK_PICKING_TYPE_EXTRA, StockPickingType::class.java)
        } else {
            intent.getSerializableExtra(STOCK_PICKING_TYPE_EXTRA) as? StockPickingType
        }

        // Zones without their own branch (ALL, PICKING_WAVE, WAVE_PICKING, CLUSTER_PICKING and any
        // others) get WarehouseSettingsFragment with the zone, type, batch flag and warehouse. SO
        // and PO share one fragment class and are told apart by the zone argument.
        val fragment: BaseWarehouseSettingsFragment = when (stockPickingZone) {
            INTERNAL_TRANSFER -> InternalTransferSettingsFragment()
            INSTANT_INVENTORY -> InstantInventorySettingsFragment()
            INVENTORY -> InventorySettingsFragment()
            // The server version check from ErpService runs once, when the fragment is created. A
            // server on version 15 or higher gets the Odoo 15 adjustments screen.
            INVENTORY_ADJUSTMENT -> if (ErpService.getInstance().isV15AndHigher) {
                InventoryAdjustmentsOdoo15SettingsFragment()
            } else {
                InventoryAdjustmentsSettingsFragment()
            }
            PACKING -> PackingSettingsFragment()
            PUTAWAY -> PutawaySettingsFragment()
            INFO -> QuickInfoSettingsFragment()
            SO -> SaleOrderSettingsFragment.newInstance(stockPickingZone)
            PO -> SaleOrderSettingsFragment.newInstance(stockPickingZone)
            SCRAP -> ScrapSettingsFragment()
            RFID_INVENTORY_ADJUSTMENT -> RFIDInventoryAdjustmentsOdoo15SettingsFragment()
            ORDER_RECHECK -> OrderRecheckSettingsFragment()
            else -> WarehouseSettingsFragment.newInstance(stockPickingZone, stockPickingType, isBatchList, warehouse)
        }
        // commitAllowingStateLoss does not throw if the state has already been saved, but in that
        // case the transaction can be lost.
        supportFragmentManager.beginTransaction()
            .replace(
                binding.settingsContainer.id,
                fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER"
            )
            .commitAllowingStateLoss()
    }

    /**
     * The toolbar's Up arrow is handled as a back press, so it goes through the same handler
     * registered in onCreate rather than finishing the activity directly.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * Showing the VB info view also shows the blur overlay; hideSettingsControlByVBView reverses
     * both.
     */
    fun showSettingsControlByVBView() {
        binding.vbInfoView.root.visibility = View.VISIBLE
        showBlurOverlay(true)
    }

    fun hideSettingsControlByVBView() {
        binding.vbInfoView.root.visibility = View.GONE
        showBlurOverlay(false)
    }

    private fun showBlurOverlay(show: Boolean) {
        binding.settingsBlurOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * This changes only the toolbar, not toolbarSubtitle, so resetToolbarSubtitle can still bring
     * back the zone default.
     */
    fun setToolbarSubtitle(subtitle: String) {
        binding.toolbar.subtitle = subtitle
    }

    /**
     * This restores the subtitle chosen in onCreate, which is null for zones handled by the else
     * branch, so the subtitle is cleared.
     */
    fun resetToolbarSubtitle() {
        binding.toolbar.subtitle = toolbarSubtitle
    }
}
