/*
 * Opens a screen for creating an inventory entry and places a NewInventoryFragment in it. The
 * optional product and location records are read from Intent extras and passed on under the same
 * keys as fragment arguments. The window title is set each time. The fragment is committed only
 * while the content container is empty.
 */
package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.NewInventoryFragment;

public class InventoryAdjustmentsCreationActivity extends ErpBaseUserActivity {

        /**
         * Each key serves both as the Intent extra name in onCreate and as the fragment argument
         * name in displayTransferLayout.
         */
        public static final String ARG_INVENTORY_PRODUCT = "InventoryAdjustmentsCreationActivity.ARG_INVENTORY_PRODUCT";
        public static final String ARG_INVENTORY_LOCATION = "InventoryAdjustmentsCreationActivity.ARG_INVENTORY_LOCATION";

        private ErpRecord product; // Selected product to add to inventory
        private ErpRecord location; // Selected location to add to inventory

        private static final String FRAGMENT_NEW_INVENTORY = "com.bririzo.merp.ui.warehouse.NewInventoryFragment";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_inventory_creation);

            // A missing extra leaves the field null, and that null is passed to the fragment as an
            // argument.
            product = (ErpRecord) getIntent().getSerializableExtra(ARG_INVENTORY_PRODUCT);
            location = (ErpRecord) getIntent().getSerializableExtra(ARG_INVENTORY_LOCATION);
            // The fragment is added only on first creation; after a restore the restored fragment
            // is kept.
            displayTransferLayout();
        }

        /**
         * The title is set on every call, including after a restore, because setTitle comes before
         * the early return.
         */
        private void displayTransferLayout() {
            setTitle(getString(R.string.new_inventory_title));
            // The fragment and its arguments are built before the container check; when the check
            // returns early, this new instance is discarded unused.
            Fragment fragment = new NewInventoryFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_INVENTORY_PRODUCT, product);
            args.putSerializable(ARG_INVENTORY_LOCATION, location);
            fragment.setArguments(args);

            // After a rotation, for example, the restored NewInventoryFragment already fills
            // id_content, so the method returns here and the restored fragment keeps its own
            // arguments.
            if (getSupportFragmentManager().findFragmentById(R.id.id_content) != null) return;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.id_content, fragment, FRAGMENT_NEW_INVENTORY)
                    .commitAllowingStateLoss();
        }

    }
