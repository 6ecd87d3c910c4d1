package com.bririzo.merp.ui.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.OneLocationInventoriesFragment;

/**
 * Hosts the inventory list of servers below v15. Its button opens the creation screen; the title
 * beside it shows only while the list is empty. Its options menu holds the search item that the
 * list fills.
 */
public class OneLocationInventoriesActivity extends ErpBaseUserActivity {

    private TextView mTitleFab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_location_inventories);
        setActionBarTitle(R.string.title_inventory_adjustments);

        mTitleFab = findViewById(R.id.fab_title);
        FloatingActionButton fabButton = findViewById(R.id.create_fab);
        fabButton.setOnClickListener(v -> startActivityForResult(
                new Intent(this, InventoryAdjustmentsCreationActivity.class),
                OneLocationInventoriesFragment.UPDATE_DATA));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, new OneLocationInventoriesFragment(), OneLocationInventoriesFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * visibility is a View visibility constant, for example View.GONE.
     */
    public void setVisibilityFabTitle(int visibility) {
        mTitleFab.setVisibility(visibility);
    }
}
