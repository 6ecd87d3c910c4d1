/*
 * Hosts the inventory-adjustment location chooser: it sets the layout and title, puts
 * ChooseLocationForInventoryFragment into the content container and hides the warehouse settings
 * menu item.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.framents.ChooseLocationForInventoryFragment;

public class ChooseLocationForInventoryActivity extends WarehouseBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_location);

        setActionBarTitle(R.string.title_inventory_adjustments);

        // Only on first creation; after recreation the fragment manager restores the fragment, so
        // replacing it again would discard the restored one.
        if (savedInstanceState == null) displayLayout();
    }

    public static Intent newInstance(Context context){
        return new Intent(context, ChooseLocationForInventoryActivity.class);
    }

    private void displayLayout(){
        getSupportFragmentManager().beginTransaction()
                .replace(
                        R.id.id_content,
                        ChooseLocationForInventoryFragment.newInstance())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the settings item every time the menu is prepared; returning true lets the menu be
        // shown.
        MenuItem item = menu.findItem(R.id.warehouse_settings_menu);
        item.setVisible(false);

        return true;
    }
}
