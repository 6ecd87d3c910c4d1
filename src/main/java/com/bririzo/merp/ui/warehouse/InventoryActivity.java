/*
 * Starts one inventory screen by filling an Intent with Serializable extras and then placing an
 * InventoryFragment in the layout. Public factory methods all go through one private builder,
 * which writes only the arguments that are not null. onCreate reads the extras back and chooses
 * the fragment factory by server version: the version 15 and higher path uses only the
 * StockQuantity extra, and the other path uses the inventory, line, location and product extras. A
 * back-press handler registered first in onCreate applies the same version check.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BackPressHandlerKt;
import com.bririzo.merp.ui.warehouse.framents.InventoryFragment;
import com.bririzo.merp.ui.warehouse.model.Inventory;
import com.bririzo.merp.ui.warehouse.model.InventoryLine;
import com.bririzo.merp.ui.warehouse.model.ProductVariant;
import com.bririzo.merp.ui.warehouse.model.StockLocation;
import com.bririzo.merp.ui.warehouse.model.StockQuantity;

public class InventoryActivity extends ErpBaseUserActivity {

    /**
     * Extra keys carry the class name as a prefix, so they stay distinct from extras written by
     * other screens.
     */
    private static final String EXTRA_INVENTORY = "InventoryActivity.EXTRA_INVENTORY";
    private static final String EXTRA_INVENTORY_LINE =  "InventoryActivity.EXTRA_INVENTORY_LINE";
    private static final String EXTRA_INVENTORY_LINE_ODOO_15 =  "InventoryActivity.EXTRA_INVENTORY_LINE_ODOO_15";
    private static final String EXTRA_STOCK_LOCATION = "InventoryActivity.EXTRA_STOCK_LOCATION";
    private static final String EXTRA_PRODUCT_VARIANT = "InventoryActivity.EXTRA_PRODUCT_VARIANT";

    private static final String EXTRA_IS_ONE_LOCATION = "InventoryActivity.EXTRA_IS_ONE_LOCATION";

    /**
     * For an existing inventory line: location and product are passed as null, so their extras are
     * never written.
     */
    public static Intent newInstance(Context context, Inventory inventory, InventoryLine inventoryLine, boolean isOneLocation) {
        Intent i = newInstance(context, inventory, inventoryLine, null, null);
        i.putExtra(EXTRA_IS_ONE_LOCATION, isOneLocation);
        return i;
    }

    /**
     * For a location and product pair without a line; EXTRA_INVENTORY_LINE stays absent from the
     * Intent.
     */
    public static Intent newInstance(Context context, Inventory inventory, StockLocation location, ProductVariant productVariant) {
        return newInstance(context, inventory, null, location, productVariant);
    }

    public static Intent newInstance(Context context, Inventory inventory, StockLocation location, ProductVariant productVariant, boolean isOneLocation) {
        Intent i = newInstance(context, inventory, location, productVariant);
        i.putExtra(EXTRA_IS_ONE_LOCATION, isOneLocation);
        return i;
    }

    /**
     * Null arguments are skipped, so reading an absent key in onCreate with getSerializableExtra
     * yields null; for example, a call with only a location leaves inventoryLine and
     * productVariant null there.
     */
    private static Intent newInstance(Context context, Inventory inventory,
                                      InventoryLine inventoryLine, StockLocation location,
                                      ProductVariant productVariant) {
        Intent i = new Intent(context, InventoryActivity.class);
        i.putExtra(EXTRA_INVENTORY, inventory);
        if (inventoryLine != null) {
            i.putExtra(EXTRA_INVENTORY_LINE, inventoryLine);
        }
        if (location != null) {
            i.putExtra(EXTRA_STOCK_LOCATION, location);
        }
        if (productVariant != null) {
            i.putExtra(EXTRA_PRODUCT_VARIANT, productVariant);
        }
        return i;
    }

    /**
     * Returns false on version 15 and higher, without popping anything. Otherwise it pops one
     * back-stack entry if there is one, or sets RESULT_OK and finishes when the stack is empty,
     * returning true in both cases.
     */
    private boolean handleBackPress() {
        if (ErpService.getInstance().isV15AndHigher()) {
            return false;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        // The result has to be set before finish for the caller to receive RESULT_OK.
        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout and fragment are set up, so it is in place before any
        // fragment is added.
        BackPressHandlerKt.addBackPressHandler(this, this::handleBackPress);

        setContentView(R.layout.activity_inventory);
        Inventory inventory = (Inventory) getIntent().getSerializableExtra(EXTRA_INVENTORY);
        InventoryLine inventoryLine = (InventoryLine) getIntent().getSerializableExtra(EXTRA_INVENTORY_LINE);
        StockLocation stockLocation = (StockLocation) getIntent().getSerializableExtra(EXTRA_STOCK_LOCATION);
        ProductVariant productVariant = (ProductVariant) getIntent().getSerializableExtra(EXTRA_PRODUCT_VARIANT);

        // A non-null savedInstanceState means the FragmentManager is restoring the earlier
        // fragment, so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            // On version 15 and higher, only the StockQuantity extra is read; the inventory, line,
            // location and product values read above go unused on that path.
            InventoryFragment fragment = ErpService.getInstance().isV15AndHigher() ? InventoryFragment
                    .newInstanceOdoo15((StockQuantity) getIntent().getSerializableExtra(EXTRA_INVENTORY_LINE_ODOO_15))
                    : InventoryFragment.newInstance(
                            inventory, inventoryLine, stockLocation, productVariant);
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // at the cost of the transaction possibly being lost on restore.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.InventoryFragment")
                    .commitAllowingStateLoss();
        }
    }
}
