/*
 * Opens a list screen for warehouse operations. Each static factory packs its own set of arguments
 * into an Intent. onCreate reads all of them back and picks a fragment from the ListType extra,
 * which it places in the content container. A picking type restored from saved state takes
 * precedence over the one in the Intent, and the domain string is read only when neither gives a
 * picking type. Both analytics keys also come from the ListType extra.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.analytics.ia.EntryPoint;
import com.bririzo.merp.ui.warehouse.framents.BatchListFragment;
import com.bririzo.merp.ui.warehouse.framents.Inventory15ListFragment;
import com.bririzo.merp.ui.warehouse.framents.ListFragment;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.model.StockPickingWave;
import com.bririzo.merp.ui.warehouse.util.ListType;

import java.util.ArrayList;

public class ListActivity extends WarehouseBaseActivity {
    /**
     * Keys for the Intent extras. EXTRA_PICKING_TYPE is also the key onCreate reads from the
     * saved-instance Bundle.
     */
    protected static final String EXTRA_PICKING_TYPE = "PickingOperationListActivity.EXTRA_PICKING_TYPE";
    protected static final String EXTRA_PICKING_TYPE_LIST = "PickingOperationListActivity.EXTRA_PICKING_TYPE_LIST";
    protected static final String EXTRA_DOMAIN = "PickingOperationListActivity.EXTRA_DOMAIN";
    protected static final String EXTRA_MODEL = "PickingOperationListActivity.EXTRA_MODEL";
    protected static final String EXTRA_ENTRY_POINT = "PickingOperationListActivity.EXTRA_ENTRY_POINT";
    protected static final String EXTRA_PICKING = "PickingOperationListActivity.EXTRA_PICKING";
    protected static final String EXTRA_PICKING_IDS = "PickingOperationListActivity.EXTRA_PICKING_IDS";
    protected static final String EXTRA_WAVE = "PickingOperationListActivity.EXTRA_WAVE";
    protected static final String EXTRA_IS_BATCH_MENUS = "PickingOperationListActivity.EXTRA_IS_BATCH_MENUS";
    protected static final String EXTRA_LOCATION = "PickingOperationListActivity.EXTRA_LOCATION";

    public static Intent newInstance(Context context, ListType listType, long[] pickingTypeIds, StockPickingType pickingType) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_PICKING_TYPE, pickingType);
        intent.putExtra(EXTRA_PICKING_TYPE_LIST, pickingTypeIds);
        intent.putExtra(EXTRA_MODEL, listType);
        return intent;
    }

    /**
     * Turns the ErpId list into a long[] stored under the same key as the picking-type-id
     * overload, so onCreate reads both forms the same way. pickingIds must not be null, because
     * stream() is called on it.
     */
    public static Intent newInstance(Context context, ListType listType, ArrayList<ErpId> pickingIds, StockPickingType pickingType) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_PICKING_TYPE, pickingType);
        intent.putExtra(EXTRA_PICKING_TYPE_LIST, pickingIds.stream().mapToLong(ErpId::longValue).toArray());
        intent.putExtra(EXTRA_MODEL, listType);
        return intent;
    }

    /**
     * Sets no picking type, so onCreate finds none in the Intent and falls back to reading this
     * domain.
     */
    public static Intent newInstance(Context context, ListType listType, long[] pickingTypeIds, String domain) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_DOMAIN, domain);
        intent.putExtra(EXTRA_PICKING_TYPE_LIST, pickingTypeIds);
        intent.putExtra(EXTRA_MODEL, listType);
        return intent;
    }

    /**
     * Only the STOCK_PICKING branch of onCreate passes this picking on to its fragment.
     */
    public static Intent newInstance(Context context, ListType listType, StockPicking stockPicking) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_MODEL, listType);
        intent.putExtra(EXTRA_PICKING, stockPicking);
        return intent;
    }

    /**
     * The wave, batch-menu flag and picking ids are used only by the BATCH_TRANSFERS branch of
     * onCreate.
     */
    public static Intent newInstance(Context context, StockPickingWave wave, ListType listType, boolean isBatchMenus, ArrayList<ErpId> pickingIds) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_WAVE, wave);
        intent.putExtra(EXTRA_MODEL, listType);
        intent.putExtra(EXTRA_IS_BATCH_MENUS, isBatchMenus);
        intent.putExtra(EXTRA_PICKING_IDS, pickingIds);
        return intent;
    }

    public static Intent newInstance(Context context, ListType listType) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_MODEL, listType);
        return intent;
    }

    /**
     * The entry point is passed on only in the INVENTORY_ODOO_15 branch.
     */
    public static Intent newInstance(Context context, ListType listType, EntryPoint entryPoint) {
        final Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_MODEL, listType);
        intent.putExtra(EXTRA_ENTRY_POINT, entryPoint);
        return intent;
    }

    /**
     * A non-null location makes the INVENTORY_ODOO_15 branch use the location-based
     * Inventory15ListFragment factory.
     */
    public static Intent newInstance(Context context, ListType listType, ErpRecord location) {
        final Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra(EXTRA_MODEL, listType);
        intent.putExtra(EXTRA_LOCATION, location);
        return intent;
    }

    @Override
    protected String getScreenAnalyticsKey() {
        // The ListType extra must be present here, because switching on a null enum throws
        // NullPointerException.
        ListType listType = (ListType) getIntent().getSerializableExtra(EXTRA_MODEL);
        switch (listType) {
            case STOCK_PICKING: return "UserStatisticPref.WO_TIME";
            case CLUSTER_PICKING: return "UserStatisticPref.CP_TIME";
            case BATCH_PICKING: return "UserStatisticPref.BP_TIME";
            case PICKING_WAVE: return "UserStatisticPref.WP_TIME";
            case INVENTORY_ODOO_15: return "UserStatisticPref.IA_TIME";
            case MANUFACTURING: return "UserStatisticPref.MO_TIME";
        }
        // List types not named above, such as BATCH_TRANSFERS and STOCK_PICKING variants outside
        // the switch, get an empty key.
        return "";
    }

    @Override
    public String getAnalyticsScreenKey() {
        ListType listType = (ListType) getIntent().getSerializableExtra(EXTRA_MODEL);
        // Guards the switch below, since switching on a null enum would throw.
        if (listType == null) {
            return "";
        }
        switch (listType) {
            case STOCK_PICKING: return "picking_list";
            // Cluster, batch and wave lists share one screen key.
            case CLUSTER_PICKING:
            case BATCH_PICKING:
            case PICKING_WAVE: return "batch_list";
            case MANUFACTURING: return "manufacturing_list";
        }
        return "";
    }

    /**
     * Left empty, so the settings action does nothing on this screen.
     */
    @Override
    protected void openSettingsDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        StockPickingType stockPickingType = null;

        // On recreation the saved picking type wins, and the Intent is not consulted for it.
        if (savedInstanceState != null) {
            stockPickingType = (StockPickingType) savedInstanceState.getSerializable(EXTRA_PICKING_TYPE);
            setmStockType(stockPickingType);
        }

        // The domain stays null whenever a picking type was found. For example, a recreated screen
        // with a saved type never reads EXTRA_DOMAIN.
        String domain = null;
        if (stockPickingType == null) {
            stockPickingType = (StockPickingType) getIntent().getSerializableExtra(EXTRA_PICKING_TYPE);
            if (stockPickingType == null) {
                domain = getIntent().getStringExtra(EXTRA_DOMAIN);
            } else {
                setmStockType(stockPickingType);
            }
        }

        // Every extra is read whatever the list type. Absent ones come back as null, or false for
        // the flag.
        long[] pickingTypeIds = getIntent().getLongArrayExtra(EXTRA_PICKING_TYPE_LIST);
        ListType listType = (ListType) getIntent().getSerializableExtra(EXTRA_MODEL);
        ErpRecord locationMove = (ErpRecord) getIntent().getSerializableExtra(EXTRA_LOCATION);
        ArrayList<ErpId> pickingIds = (ArrayList<ErpId>) getIntent().getSerializableExtra(EXTRA_PICKING_IDS);
        boolean isBatchMenus = getIntent().getBooleanExtra(EXTRA_IS_BATCH_MENUS, false);
        StockPickingWave wave = (StockPickingWave) getIntent().getSerializableExtra(EXTRA_WAVE);
        StockPicking stockPicking = (StockPicking) getIntent().getSerializableExtra(EXTRA_PICKING);
        EntryPoint entryPoint = (EntryPoint) getIntent().getSerializableExtra(EXTRA_ENTRY_POINT);

        // Default fragment, kept for any list type the switch below does not match.
        BaseScannerFragment fragment = ListFragment.newInstance(listType);
        switch (listType) {
            case BATCH_TRANSFERS:
                fragment = ListFragment.newInstance(ListType.BATCH_TRANSFERS,
                        pickingIds, isBatchMenus, wave, () -> setResult(45));
                break;
            case CLUSTER_PICKING:
            case BATCH_PICKING:
            case PICKING_WAVE:
                fragment = BatchListFragment.newInstance(listType);
                break;
            case STOCK_PICKING:
                fragment = ListFragment.newInstance(listType, stockPickingType, pickingTypeIds, domain, stockPicking);
                break;
            case MANUFACTURING:
                // Same arguments as STOCK_PICKING, except that no picking is passed.
                fragment = ListFragment.newInstance(listType, stockPickingType, pickingTypeIds, domain, null);
                break;
            case INVENTORY_ODOO_15:
                // A location from the Intent selects the location-based variant with the flag
                // true. Otherwise only the entry point is passed.
                fragment = locationMove != null ? Inventory15ListFragment.newInstance(listType, true, locationMove, entryPoint)
                        : Inventory15ListFragment.newInstance(listType, entryPoint);
                break;
        }
        // There is no savedInstanceState check, so the fragment is replaced on every creation,
        // recreation included.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, "com.bririzo.merp.ui.warehouse.framents.InfoFragment")
                .commitAllowingStateLoss();
    }
}
