package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;

/**
 * Base of the warehouse operation screens. It adds the settings item to the options menu, which
 * opens the screen's settings through openSettingsDialog, and keeps the operation type the screen
 * works on across recreation.
 */
public abstract class WarehouseBaseActivity extends ErpBaseUserActivity {
    /**
     * The key ListActivity reads the saved operation type back from.
     */
    private static final String STATE_STOCK_TYPE = "PickingOperationListActivity.EXTRA_PICKING_TYPE";

    protected StockPickingType mStockType;

    public void setmStockType(StockPickingType stockType) {
        mStockType = stockType;
    }

    /**
     * Subclasses that inflate their own menu call this after inflating, so the settings item comes
     * last.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.warehouse_base_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.warehouse_settings_menu) {
            openSettingsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the settings of this screen. Screens with settings override it; the others leave the
     * item without an action or hide it.
     */
    protected void openSettingsDialog() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when no operation type was set, so nothing is restored then.
        outState.putSerializable(STATE_STOCK_TYPE, mStockType);
    }
}
