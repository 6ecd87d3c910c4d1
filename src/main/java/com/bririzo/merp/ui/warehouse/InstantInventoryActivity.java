/*
 * Hosts the instant inventory screen, which also has a scrap mode. The Intent, built by one of the
 * two newInstance methods, supplies the scrap flag and optional product, location, package, owner
 * and lot ids. onCreate reads them and displayTransferLayout copies them into
 * InstantInventoryFragment's arguments. The analytics key from getScreenAnalyticsKey depends on
 * the scrap flag, while getAnalyticsScreenKey is fixed.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.InstantInventoryFragment;

public class InstantInventoryActivity extends ErpBaseUserActivity {
    public static final String TAG = "Instant_Inventory";

    public static final String IS_SCRAP_EXTRA = "InstantInventoryActivity.IS_SCRAP_EXTRA";
    public static final String INVENTORY_ODOO_15 = "InstantInventoryActivity.INVENTORY_ODOO_15";
    public static final String PRODUCT_ID_EXTRA = "InstantInventoryActivity.PRODUCT_ID_EXTRA";
    public static final String LOCATION_ID_EXTRA = "InstantInventoryActivity.LOCATION_ID_EXTRA";
    public static final String PACKAGE_ID_EXTRA = "InstantInventoryActivity.PACKAGE_ID_EXTRA";
    public static final String OWNER_ID_EXTRA = "InstantInventoryActivity.OWNER_ID_EXTRA";
    public static final String LOT_ID_EXTRA = "InstantInventoryActivity.LOT_ID_EXTRA";
    public static final String SCRAP_LOCATION_ID_EXTRA = "InstantInventoryActivity.SCRAP_LOCATION_ID_EXTRA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_inventory);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // With the short newInstance only the scrap flag is present, so the five ids are read and
        // passed on as null; the flag itself defaults to false when absent.
        displayTransferLayout(
                (ErpId) getIntent().getSerializableExtra(PRODUCT_ID_EXTRA),
                (ErpIdPair) getIntent().getSerializableExtra(LOCATION_ID_EXTRA),
                (ErpIdPair) getIntent().getSerializableExtra(PACKAGE_ID_EXTRA),
                (ErpIdPair) getIntent().getSerializableExtra(OWNER_ID_EXTRA),
                (ErpIdPair) getIntent().getSerializableExtra(LOT_ID_EXTRA),
                getIntent().getBooleanExtra(IS_SCRAP_EXTRA, false));
        // Called after displayTransferLayout's setTitle, so this resource title is the last one
        // applied.
        setActionBarTitle(R.string.instant_inventory);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Nullable
    @Override
    protected String getScreenAnalyticsKey() {
        // Read from the Intent on each call; for example, an Intent from newInstance(context,
        // true) yields the scrap key.
        if (getIntent().getBooleanExtra(IS_SCRAP_EXTRA, false)) {
            return "UserStatisticPref.SM_TIME";
        } else {
            return "UserStatisticPref.II_TIME";
        }
    }

    /**
     * Only the scrap flag is set; onCreate then reads every id as null.
     */
    public static Intent newInstance(Context context, boolean isScrap) {
        Intent intent = new Intent(context, InstantInventoryActivity.class);
        intent.putExtra(IS_SCRAP_EXTRA, isScrap);
        return intent;
    }

    /**
     * partnerId is stored under OWNER_ID_EXTRA, so it reaches the fragment as the owner argument.
     */
    public static Intent newInstance(Context context, boolean isScrap, ErpId productId,
                                     ErpIdPair locationId, ErpIdPair packageId, ErpIdPair partnerId,
                                     ErpIdPair lotId) {
        Intent intent = new Intent(context, InstantInventoryActivity.class);
        intent.putExtra(IS_SCRAP_EXTRA, isScrap);
        intent.putExtra(PRODUCT_ID_EXTRA, productId);
        intent.putExtra(LOCATION_ID_EXTRA, locationId);
        intent.putExtra(PACKAGE_ID_EXTRA, packageId);
        intent.putExtra(OWNER_ID_EXTRA, partnerId);
        intent.putExtra(LOT_ID_EXTRA, lotId);
        return intent;
    }

    private void displayTransferLayout(ErpId productId, ErpIdPair locationId, ErpIdPair packageId,
                                       ErpIdPair partnerId, ErpIdPair lotId, boolean isScrap) {
        setTitle("Instant inventory");

        // Built with its arguments even when the early return below keeps an existing fragment.
        Fragment instantInventoryFragment = new InstantInventoryFragment();

        // Each id goes under a fixed argument key; a null id is stored as null rather than left
        // out.
        Bundle args = new Bundle();
        args.putSerializable("InstantInventoryFragment.ARG_PRODUCT_ID", productId);
        args.putSerializable("InstantInventoryFragment.ARG_LOCATION_ID", locationId);
        args.putSerializable("InstantInventoryFragment.ARG_PACKAGE_ID", packageId);
        args.putSerializable("InstantInventoryFragment.ARG_OWNER_ID", partnerId);
        args.putSerializable("InstantInventoryFragment.ARG_LOT_ID", lotId);
        // The scrap flag is a plain boolean argument, so it is always present and false by
        // default.
        args.putBoolean("InstantInventoryFragment.ARG_IS_SCRAP", isScrap);
        instantInventoryFragment.setArguments(args);
        // The tag is a fixed string, so this screen's fragment can be found again by that name.
        // After a restore the restored fragment is kept.
        if (getSupportFragmentManager().findFragmentById(R.id.id_content) != null) return;
        getSupportFragmentManager().beginTransaction()
                .replace(
                        R.id.id_content,
                        instantInventoryFragment,
                        "com.bririzo.merp.ui.warehouse.InstantInventoryFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Fixed key, separate from the per-mode key returned by getScreenAnalyticsKey.
     */
    @Override
    public String getAnalyticsScreenKey() {
        return "instant_inventory";
    }
}
