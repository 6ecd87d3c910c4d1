/*
 * Opens the line list of one inventory. newInstance puts the Inventory into the intent, and
 * onCreate reads it back on a fresh start. onCreate then adds the lines fragment under
 * BackListenerFragment.TAG_BACK_LISTENER, which is the tag of the same class whose
 * dispatchOnBackPressed the back handler calls. The back handler is registered before the content
 * view is set.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BackPressHandlerKt;
import com.bririzo.merp.ui.warehouse.framents.OneLocationInventoryLinesFragment;
import com.bririzo.merp.ui.warehouse.model.Inventory;

/**
 * Hosts OneLocationInventoryLinesFragment for one inventory of a server below v15.
 */
public class OneLocationInventoryDetailsActivity extends ErpBaseUserActivity {

    /**
     * Key of the Serializable Inventory; newInstance writes it and onCreate reads it, so both must
     * use this one constant.
     */
    private static final String EXTRA_INVENTORY = "OneLocationInventoryDetailsActivity.EXTRA_INVENTORY";

    public static Intent newInstance(Context context, Inventory inventory) {
        Intent intent = new Intent(context, OneLocationInventoryDetailsActivity.class);
        intent.putExtra(EXTRA_INVENTORY, inventory);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lines fragment saves a scanned line on back, then lets the press close the screen.
        BackPressHandlerKt.addBackPressHandler(this,
                () -> BackListenerFragment.dispatchOnBackPressed(getSupportFragmentManager()));

        setContentView(R.layout.activity_inventory);

        // Only on a fresh start: after recreation the fragment manager restores the lines fragment
        // itself, and replacing it again would discard its state.
        if (savedInstanceState == null) {
            // The cast assumes the intent was built by newInstance; a missing extra yields null,
            // which is handed to the fragment as is.
            Inventory inventory = (Inventory) getIntent().getSerializableExtra(EXTRA_INVENTORY);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, OneLocationInventoryLinesFragment.newInstance(inventory, null),
                            BackListenerFragment.TAG_BACK_LISTENER)
                    .commitAllowingStateLoss();
        }
    }
}
