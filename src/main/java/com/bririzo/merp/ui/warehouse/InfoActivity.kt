/*
 * Shows InfoFragment in the R.id.id_content container and passes it the ids and flags read from
 * the launching intent. newInstance builds that intent, and onCreate reads the same keys back and
 * copies them into the fragment's arguments. The fragment only gets arguments when at least one of
 * the product, location, lot or package ids is set. Back presses go to the hosted fragment first
 * through IOBackPressed, and only WORKFLOW_NEW_ACTION_REFRESH results are passed on to it.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.ErpBaseActivity
import com.bririzo.merp.ui.ErpBaseUserActivity
import com.bririzo.merp.ui.util.addBackPressHandler
import com.bririzo.merp.ui.warehouse.framents.InfoFragment

class InfoActivity: ErpBaseUserActivity() {

    override val analyticsScreenKey: String = "info_menu"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The handler's Boolean result tells it whether the hosted fragment used the back press,
        // as worked out by handleBackPress.
        addBackPressHandler(::handleBackPress)
        setContentView(R.layout.activity_info)
        val intent = intent
        // From API 33 (TIRAMISU) on, the typed getSerializableExtra overload is used; older
        // versions use the untyped call with as?, so a missing key or a value of another type
        // gives null instead of throwing.
        val productId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(PRODUCT_ID_EXTRA, ErpId::class.java)
        } else {
            intent.getSerializableExtra(PRODUCT_ID_EXTRA) as? ErpId
        }
        val locationId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(LOCATION_ID_EXTRA, ErpId::class.java)
        } else {
            intent.getSerializableExtra(LOCATION_ID_EXTRA) as? ErpId
        }
        val pickingId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(PICKING_ID_EXTRA, ErpId::class.java)
        } else {
            intent.getSerializableExtra(PICKING_ID_EXTRA) as? ErpId
        }
        // A missing string extra gives null, and a missing boolean extra falls back to false.
        val pickingOrigin = intent.getStringExtra(PICKING_ORIGIN_EXTRA)
        val openForecastedReport = intent.getBooleanExtra(OPEN_FORECASTED_REPORT_EXTRA, false)
        val fromRFIDQuickInfo = intent.getBooleanExtra(FROM_RFID_QUICK_INFO, false)
        val lotId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(LOT_ID_EXTRA, ErpId::class.java)
        } else {
            intent.getSerializableExtra(LOT_ID_EXTRA) as? ErpId
        }
        val packageId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(PACKAGE_ID_EXTRA, ErpId::class.java)
        } else {
            intent.getSerializableExtra(PACKAGE_ID_EXTRA) as? ErpId
        }
        val fragment = InfoFragment()
        // A picking id or origin alone does not add arguments. For example, an intent with only
        // PICKING_ID_EXTRA gives an InfoFragment with no arguments bundle.
        if (productId != null || locationId != null || lotId != null || packageId != null) {
            val bundle = Bundle()
            bundle.putSerializable(PRODUCT_ID_EXTRA, productId)
            bundle.putSerializable(LOCATION_ID_EXTRA, locationId)
            bundle.putSerializable(PICKING_ID_EXTRA, pickingId)
            bundle.putString(PICKING_ORIGIN_EXTRA, pickingOrigin)
            bundle.putSerializable(LOT_ID_EXTRA, lotId)
            bundle.putSerializable(PACKAGE_ID_EXTRA, packageId)
            // The forecast flag is written only when there is a product id, so without one the key
            // is absent from the fragment's arguments.
            if (productId != null) {
                bundle.putBoolean(OPEN_FORECASTED_REPORT_EXTRA, openForecastedReport)
            }
            bundle.putBoolean(FROM_RFID_QUICK_INFO, fromRFIDQuickInfo)
            fragment.setArguments(bundle)
        }
        // On recreation the FragmentManager restores the earlier fragment, so the new InfoFragment
        // built above is not used; commitAllowingStateLoss does not throw if state was already
        // saved.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.id_content, fragment,
                    InfoFragment::class.java.name
                )
                .commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only WORKFLOW_NEW_ACTION_REFRESH is forwarded to the hosted fragment; other results
            // stop here.
            ErpBaseActivity.WORKFLOW_NEW_ACTION_REFRESH -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.id_content)
                fragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Returns false when no fragment is present or it does not implement IOBackPressed; because &&
     * short-circuits, onBackPressed is only called on fragments that implement it.
     */
    private fun handleBackPress(): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.id_content)
        return fragment is IOBackPressed && fragment.onBackPressed()
    }

    /**
     * Interface to handle custom back pressed
     */
    interface IOBackPressed {
        /**
         * Will be called on Info Activity Back Pressed
         *
         * @return true, if custom functionality needed, otherwise false
         */
        fun onBackPressed(): Boolean
    }

    /**
     * The same keys are used for the intent extras and the fragment arguments bundle, so the
     * fragment reads them under the names newInstance writes.
     */
    companion object {

        const val TAG = "Quick_Info"
        const val PRODUCT_ID_EXTRA = "InfoActivity.PRODUCT_ID_EXTRA"
        const val LOCATION_ID_EXTRA = "InstantInventoryActivity.LOCATION_ID_EXTRA"
        const val PICKING_ID_EXTRA = "InfoActivity.PICKING_ID_EXTRA"
        const val PICKING_ORIGIN_EXTRA = "InfoActivity.PICKING_ORIGIN_EXTRA"
        const val LOT_ID_EXTRA = "InstantInventoryActivity.LOT_ID_EXTRA"
        const val PACKAGE_ID_EXTRA = "InstantInventoryActivity.PACKAGE_ID_EXTRA"
        const val OPEN_FORECASTED_REPORT_EXTRA = "InfoActivity.OPEN_FORECASTED_REPORT_EXTRA"
        const val FROM_RFID_QUICK_INFO = "InfoActivity.FROM_RFID_QUICK_INFO"
        const val REQUEST_CODE_TRANSFER_TO_QI = 1

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            context: Context, productId: ErpId? = null,
            pickingId: ErpId? = null,
            pickingOrigin: String? = null,
            showForecastedReport: Boolean = false,
            lotId: ErpId? = null, packageId: ErpId? = null,
            fromRfidQuickInfo: Boolean = false
        ): Intent {
            val intent = Intent(context, InfoActivity::class.java)
            if (productId != null) {
                intent.putExtra(PRODUCT_ID_EXTRA, productId)
            }
            if (lotId != null) {
                intent.putExtra(LOT_ID_EXTRA, lotId)
            }
            if (packageId != null) {
                intent.putExtra(PACKAGE_ID_EXTRA, packageId)
            }
            if (pickingId != null) {
                intent.putExtra(PICKING_ID_EXTRA, pickingId)
            }
            if (pickingOrigin != null) {
                intent.putExtra(PICKING_ORIGIN_EXTRA, pickingOrigin)
            }
            intent.putExtra(OPEN_FORECASTED_REPORT_EXTRA, showForecastedReport)
            intent.putExtra(FROM_RFID_QUICK_INFO, fromRfidQuickInfo)
            return intent
        }
    }

}
