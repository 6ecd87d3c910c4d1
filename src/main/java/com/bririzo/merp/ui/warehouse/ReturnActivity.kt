/*
 * Hosts a ReturnFragment for one picking. newInstance stores the picking's ErpIdPair and its
 * StockPickingType as extras, and openReturnFragment reads both back on first creation and places
 * the fragment in id_content. The options menu is cleared and hidden each time it is prepared.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ActivityReturnBinding
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.framents.ReturnFragment
import com.bririzo.merp.ui.warehouse.model.StockPickingType

class ReturnActivity  : WarehouseBaseActivity() {

    private lateinit var binding: ActivityReturnBinding

    companion object {
        const val TAG = "Return_Process"

        const val ARG_PICKING = "ARG_PICKING"
        const val ARG_PICKING_TYPE = "ARG_PICKING_TYPE"

        @JvmStatic
        fun newInstance(
            context: Context,
            pickingId : ErpIdPair,
            stockPickingType: StockPickingType
        ): Intent {
            return Intent(context, ReturnActivity::class.java).apply {
                putExtra(ARG_PICKING, pickingId)
                putExtra(ARG_PICKING_TYPE, stockPickingType)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReturnBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This runs only on first creation; on recreation the restored ReturnFragment is kept.
        if (savedInstanceState == null) {
            openReturnFragment()
        }
    }

    /**
     * Clearing the menu and returning false keeps any menu items from being shown while this
     * screen is open.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return false
    }
    /**
     * The fragment is added only when both extras read back non-null; if either is missing or of
     * another type, nothing is added and the activity stays open with an empty content area.
     */
    private fun openReturnFragment() {
        // Below API 33 the untyped call is used with a safe cast instead of the typed overload,
        // giving null for a value of the wrong type.
        val returnObj = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(ARG_PICKING, ErpIdPair::class.java)
        } else {
            intent.getSerializableExtra(ARG_PICKING) as? ErpIdPair
        }
        returnObj?.let {
            val stockPickingType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(ARG_PICKING_TYPE, StockPickingType::class.java)
            } else {
                intent.getSerializableExtra(ARG_PICKING_TYPE) as? StockPickingType
            }
            stockPickingType?.let {
                val fragment : ReturnFragment =  ReturnFragment.newInstance(returnObj,stockPickingType)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.id_content, fragment, "ReturnFragment")
                    .commitAllowingStateLoss()
            }
        }
    }

}
