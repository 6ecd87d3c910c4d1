/*
 * Opens the packing screen. newInstance builds the launch Intent, optionally carrying one picking
 * record. onCreate hosts a PackingTransfersFragment in id_content, opened on that picking when one
 * was passed and in its default state otherwise. Back presses go first to the hosted fragment
 * through handleBackPress, and the settings menu item starts the warehouse settings screen for the
 * packing zone. The title and subtitle setters write straight into the bound toolbar views.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ActivityPackingBinding
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BackListenerFragment
import com.bririzo.merp.ui.util.BackPressHandler
import com.bririzo.merp.ui.util.addBackPressHandler
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.framents.PackingTransfersFragment
import com.bririzo.merp.ui.warehouse.util.StockPickingZone

class PackingActivity : WarehouseBaseActivity() {

    companion object {
        const val TAG = "Packing_Process"

        const val PICKING_RECORD_EXTRA = "PackingActivity.PICKING_RECORD_EXTRA"

        const val REQUEST_CODE_RELOAD = 1

        @JvmStatic
        @JvmOverloads
        fun newInstance(context: Context, picking: ErpRecord? = null) = Intent(context, PackingActivity::class.java).apply {
            // Optional picking to open in details directly
            if (picking != null) {
                putExtra(PICKING_RECORD_EXTRA, picking)
            }
            Events.eventMainMenu("open_packing_from_home")
        }
    }

    private lateinit var binding: ActivityPackingBinding

    override val analyticsScreenKey: String = "package_management"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addBackPressHandler(BackPressHandler(::handleBackPress))

        binding = ActivityPackingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbarLayout.toolbarSubtitle.isSelected = true
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val picking =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(PICKING_RECORD_EXTRA, ErpRecord::class.java)
        } else {
            intent.getSerializableExtra(PICKING_RECORD_EXTRA) as? ErpRecord
        }
        val fragment = picking?.let {
            // Picking to open in details directly
            PackingTransfersFragment.newInstance(picking, "stock.picking")
        } ?: run {
            PackingTransfersFragment()
        }
        // Only on first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            // The fragment is added under a fixed tag, so besides the container id that
            // handleBackPress looks up, the fragment manager can also find it by that tag.
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Returns true only when the fragment in id_content is a BackListenerFragment and its own
     * onBackPressed returns true; any other fragment, or no fragment, gives false.
     */
    private fun handleBackPress(): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.id_content)
        return fragment is BackListenerFragment && fragment.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.warehouse_settings_menu) {
            Events.eventPackageManagement("settings")
            openSettingsDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun openSettingsDialog() {
        startActivityForResult(
            WarehouseSettingsActivity.newInstance(this, StockPickingZone.PACKING),
            REQUEST_CODE_RELOAD)
    }

    override fun setActionBarTitle(title: String?) {
        binding.toolbarLayout.toolbarTitle.text = title
    }

    override fun setActionBarSubTitle(title: CharSequence?) {
        binding.toolbarLayout.toolbarSubtitle.text = title
        // A null, empty or whitespace-only subtitle hides the view with GONE so it takes no space;
        // any other text makes it visible again.
        binding.toolbarLayout.toolbarSubtitle.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
