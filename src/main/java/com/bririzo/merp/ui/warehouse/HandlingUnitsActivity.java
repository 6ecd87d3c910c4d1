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
     * This runs on every onCreate, including restore, so a new fragment replaces any restored one.
     */
    private void displayTransferLayout() {
        setTitle(getString(R.string.title_handling_units));

        Fragment inventoryAdjustmentFragment = new HandlingUnitsFragment();

        // It uses the same tag string that other warehouse screens use to find their
        // back-listening fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(
                        R.id.id_content,
                        inventoryAdjustmentFragment,
                        "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .commitAllowingStateLoss();
    }

}
