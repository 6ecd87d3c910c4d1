/*
 * Hosts a single WarehouseOperationsFragment whose arguments come from the launching intent.
 * Callers build that intent with one of the two companion newInstance overloads, each putting one
 * serializable extra under its own key. onCreate reads the picking type first, then the picking,
 * and falls back to a fragment with no arguments. The fragment is added only on a fresh start, so
 * after recreation the one restored by the fragment manager is kept.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.bririzo.merp.databinding.ActivityWarehouseOperationsBinding
import com.bririzo.merp.ui.ErpBaseUserActivity
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.framents.WarehouseOperationsFragment
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType

class WarehouseOperationsActivity : ErpBaseUserActivity() {
    override val analyticsScreenKey: String = "operation_types"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityWarehouseOperationsBinding = ActivityWarehouseOperationsBinding.inflate(
            layoutInflater
        )
        setContentView(binding.getRoot())

        // From API 33 the typed getSerializableExtra overload is used; older versions use the
        // untyped one with a safe cast, so a value of another type becomes null.
        val stockPickingType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(
                EXTRA_STOCK_PICKING_TYPE,
                StockPickingType::class.java
            )
        } else {
            intent.getSerializableExtra(EXTRA_STOCK_PICKING_TYPE) as? StockPickingType
        }
        // A type extra takes precedence, so an intent carrying both extras would have its picking
        // ignored.
        val fragment =
            if (stockPickingType != null) WarehouseOperationsFragment.newInstance(stockPickingType) else {
                val pickingExtra = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(
                        EXTRA_STOCK_PICKING,
                        StockPicking::class.java
                    )
                } else {
                    intent.getSerializableExtra(EXTRA_STOCK_PICKING) as? StockPicking
                }
                if (pickingExtra != null) {
                    WarehouseOperationsFragment.newInstance(stockPicking = pickingExtra)
                } else {
                    WarehouseOperationsFragment()
                }
            }

        // On recreation the fragment built above is discarded because the restored one already
        // fills the container; commitAllowingStateLoss does not throw if state was already saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(binding.idContent.getId(), fragment).commitAllowingStateLoss()
        }
    }

    companion object {
        const val TAG = "Warehouse_Operation"
        const val EXTRA_STOCK_PICKING_TYPE =
            "WarehouseOperationsActivity.EXTRA_STOCK_PICKING_TYPE"
        const val EXTRA_STOCK_PICKING =
            "WarehouseOperationsActivity.EXTRA_STOCK_PICKING"

        fun newInstance(context: Context?, type: StockPickingType): Intent {
            val intent = Intent(context, WarehouseOperationsActivity::class.java)
            intent.putExtra(EXTRA_STOCK_PICKING_TYPE, type)
            return intent
        }

        fun newInstance(context: Context?, picking: StockPicking): Intent {
            val intent = Intent(context, WarehouseOperationsActivity::class.java)
            intent.putExtra(EXTRA_STOCK_PICKING, picking)

            // The event is logged when the intent is built, even if it is never started.
            Events.eventMainMenu("open_transfer_in_wo_from_home")
            return intent
        }
    }
}
