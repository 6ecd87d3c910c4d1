package com.bririzo.merp.ui.warehouse

import android.os.Bundle
import com.bririzo.merp.R
import com.bririzo.merp.ui.ErpBaseUserActivity
import com.bririzo.merp.ui.warehouse.framents.PalletTransfersFragment

class PalletTransfersActivity : ErpBaseUserActivity() {
    
    /**
     * A recreated activity keeps its restored fragment; a new PalletTransfersFragment is added only
     * on first creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pallet_transfers)
        
        setActionBarTitle(R.string.title_pallet_transfers)
        
        // Load pallet transfers fragment
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.id_content, PalletTransfersFragment(), "PalletTransfersFragment")
                .commit()
        }
    }
    
    companion object {
        const val TAG = "PalletTransfersActivity"
    }
}
