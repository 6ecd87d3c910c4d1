/*
 * Shows the handling units screen: it sets the layout and title and places HandlingUnitsFragment
 * in the content container on first creation.
 */
package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.HandlingUnitsFragment;

public class HandlingUnitsActivity extends ErpBaseUserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handling_units);
        displayTransferLayout();
    }

    /**
     * On restore the restored fragment is kept; a new one is added only on first creation.
     */
    private void displayTransferLayout() {
        setTitle(getString(R.string.title_handling_units));

        // Created on every call, even when the early return below keeps an existing fragment.
        Fragment inventoryAdjustmentFragment = new HandlingUnitsFragment();

        if (getSupportFragmentManager().findFragmentById(R.id.id_content) != null) return;
        getSupportFragmentManager().beginTransaction()
                .replace(
                        R.id.id_content,
                        inventoryAdjustmentFragment,
                        "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .commitAllowingStateLoss();
    }

}
