/*
 * Builds the home screen's tile grid and answers scanned or typed codes. onCreate first sets the
 * per-operation visibility flags from the user's groups, then builds the grid. buildMenuItems
 * keeps only visible operations and orders them by the saved order, and ItemTouchHelper lets the
 * user drag tiles. loadStockPickingTypes fills the operation type list and the static
 * manufacturing type. Tile listeners and handleScannedCode read these only when they run, so a tap
 * or scan before the load finishes sees an empty list and a null manufacturing type. A daily
 * statistics upload is scheduled on each creation without replacing an existing schedule.
 */
package com.bririzo.merp.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.sync.UserStatisticWM;
import com.bririzo.merp.sync.UserStatisticWMKt;
import com.bririzo.merp.ui.login.fragments.LoginUserCredentialsFragment;
import com.bririzo.merp.ui.util.HomeActivityCodeHandlerUtil;
import com.bririzo.merp.ui.util.ScannerActivity;
import com.bririzo.merp.ui.warehouse.adapters.DragAndDropTouchHelperCallback;
import com.bririzo.merp.ui.warehouse.adapters.MainMenuAdapter;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.MenuItemsUtil.MenuItems;
import com.bririzo.merp.ui.warehouse.util.MenuItemsUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The home screen: a grid of the operations the user may open, the side menu, and scan-to-open.
 * The user's groups (Odoo 15 and higher) decide which operations show, both here and in the side
 * menu of every screen; the user's order of the tiles is kept.
 */
public class WarehouseHomeActivity extends ScannerActivity {
    /**
     * Used both as the grid's column count and as the span of full-width rows, so changing it
     * keeps headers spanning the whole row.
     */
    private static final int GRID_COLUMNS = 2;

    /**
     * The manufacturing operation type of the server, once the operation types are loaded; the MO
     * tile and side menu item open its list.
     */
    public static StockPickingType mStockPickingManufacturing;

    /**
     * Filled only by a successful load and handed to the scan handler; until then it is empty, so
     * a scanned operation type barcode finds no match.
     */
    private final List<StockPickingType> mStockPickingTypes = new ArrayList<>();
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setSearchText checks it.
     */
    private SearchView mSearchView;

    /**
     * One row of the home grid: a section title, the version label, or an operation tile. The
     * listener is transient, so the stored order holds no activity.
     */
    public static class HomeMenuItem {
        public MenuItems menu;
        public int resId;
        public int iconResId;
        public int itemIconResId;
        public boolean isTitle;
        public boolean isVersionLabel;
        public boolean isMovable;
        public transient Runnable listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags must be set before setContentView, which builds the side menu from them.
        applyMenuVisibility();
        setContentView(R.layout.activity_warehouse_home);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        List<HomeMenuItem> items = buildMenuItems();
        MainMenuAdapter adapter = new MainMenuAdapter(this, items);
        GridLayoutManager layoutManager = new GridLayoutManager(this, GRID_COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take the whole row.
                HomeMenuItem item = items.get(position);
                // With 2 columns, the title row returns 2 and fills a row alone, while each tile
                // returns 1, so tiles sit two per row.
                return item.isTitle || item.isVersionLabel ? GRID_COLUMNS : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The helper is attached to the same adapter that holds the list, so moves reorder that
        // list. Saving the new order is left to the adapter's callback.
        new ItemTouchHelper(new DragAndDropTouchHelperCallback(adapter)).attachToRecyclerView(recyclerView);

        // The load runs after the grid is shown, so tiles appear at once and the operation types
        // arrive later.
        loadStockPickingTypes();
        enqueueUserStatistic();
    }

    /**
     * On Odoo 15 and higher each operation shows only for the groups stored at login; older
     * servers show all of them.
     */
    private void applyMenuVisibility() {
        // Computed once per creation. If the server version or stored groups change, nothing here
        // updates until the activity is recreated.
        boolean v15 = ErpService.getInstance().isV15AndHigher();
        Map<String, Boolean> groups = ErpPreference.getOdoo15Preferences(this, LoginUserCredentialsFragment.GROUPS_V15);
        woVisible = visibility(v15, groups, "ventor_base.merp_menu_warehouse_operations");
        pmVisible = visibility(v15, groups, "ventor_base.merp_package_management");
        pwVisible = visibility(v15, groups, "ventor_base.merp_menu_picking_wave");
        wpVisible = visibility(v15, groups, "ventor_base.merp_menu_picking_wave");
        clpVisible = visibility(v15, groups, "ventor_base.merp_cluster_picking_menu");
        itVisible = visibility(v15, groups, "ventor_base.merp_menu_instant_move");
        exVisible = visibility(v15, groups, "ventor_base.merp_external_management");
        ptVisible = visibility(v15, groups, "ventor_base.merp_putaway");
        iiVisible = visibility(v15, groups, "ventor_base.merp_menu_instant_inventory");
        iaVisible = visibility(v15, groups, "ventor_base.merp_menu_inventory_adjustments");
        infoVisible = visibility(v15, groups, "ventor_base.merp_menu_info");
        // Passes two group names. visibility shows the tile only when both groups are granted.
        moVisible = visibility(v15, groups, "ventor_base.merp_menu_manufacturing", "mrp.group_mrp_user");
        soVisible = visibility(v15, groups, "ventor_base.merp_menu_create_sales_order");
        poVisible = visibility(v15, groups, "ventor_base.merp_menu_create_purchase_order");
    }

    /**
     * Returns a View constant rather than a boolean, so the result can be stored in the visibility
     * flags and compared with View.VISIBLE. On servers below 15, the groups map is never read and
     * every operation is VISIBLE. On 15 or higher, each name is looked up after
     * ValueHelper.removeModuleName. Boolean.TRUE.equals treats a missing key, a null value or
     * false alike: the first such group makes the result GONE. With an empty groupNames array the
     * loop does nothing and the result is VISIBLE.
     */
    private static int visibility(boolean v15, Map<String, Boolean> groups, String... groupNames) {
        if (v15) {
            for (String group : groupNames) {
                if (!Boolean.TRUE.equals(groups.get(ValueHelper.removeModuleName(group)))) {
                    return View.GONE;
                }
            }
        }
        return View.VISIBLE;
    }

    private boolean isVisible(MenuItems menu) {
        // Any enum constant not listed falls to the default branch and is governed by
        // checkingModeVisible. A new MenuItems constant would therefore follow that flag until it
        // gets its own case.
        switch (menu) {
            case WAREHOUSE_OPERATIONS: return woVisible == View.VISIBLE;
            case PACKAGE_MANAGEMENT: return pmVisible == View.VISIBLE;
            case BATCH_PICKING: return pwVisible == View.VISIBLE;
            case CLUSTER_PICKING: return clpVisible == View.VISIBLE;
            // Wave picking needs a server on version 15 or higher, as in the side menu.
            case WAVE_PICKING: return wpVisible == View.VISIBLE && ErpService.getInstance().isV15AndHigher();
            case INTERNAL_TRANSFERS: return itVisible == View.VISIBLE;
            case EXTERNAL_TRANSFERS: return exVisible == View.VISIBLE;
            case PUTAWAY: return ptVisible == View.VISIBLE;
            case INSTANT_INVENTORY: return iiVisible == View.VISIBLE;
            case INVENTORY_ADJUSTMENTS: return iaVisible == View.VISIBLE;
            case QUICK_INFO: return infoVisible == View.VISIBLE;
            case MO_AND_WO_MANAGEMENT: return moVisible == View.VISIBLE;
            case CREATE_SO: return soVisible == View.VISIBLE;
            case CREATE_PO: return poVisible == View.VISIBLE;
            case SCRAP_MANAGEMENT: return scrpMVisible == View.VISIBLE;
            case RFID: return rfidVisible == View.VISIBLE;
            // The scrap, RFID and checking mode flags are not assigned in applyMenuVisibility, so
            // their values come from wherever they are set.
            default: return checkingModeVisible == View.VISIBLE;
        }
    }

    /**
     * The default branches here and in iconOf match the default in isVisible. An unlisted constant
     * gets the checking mode title and icon as well as its visibility.
     */
    private static int titleOf(MenuItems menu) {
        switch (menu) {
            case WAREHOUSE_OPERATIONS: return R.string.label_warehouse_operations;
            case PACKAGE_MANAGEMENT: return R.string.title_package_main_menu;
            case BATCH_PICKING: return R.string.title_picking_waves_main_menu;
            case CLUSTER_PICKING: return R.string.title_cluster_picking_main_menu;
            case WAVE_PICKING: return R.string.title_picking_wave_main_menu;
            case INTERNAL_TRANSFERS: return R.string.internal_transfer_menu;
            case EXTERNAL_TRANSFERS: return R.string.external_transfer;
            case PUTAWAY: return R.string.title_putaway;
            case INSTANT_INVENTORY: return R.string.instant_inventory;
            case INVENTORY_ADJUSTMENTS: return R.string.title_inventory_adjustments;
            case QUICK_INFO: return R.string.title_quick_info_main_menu;
            case MO_AND_WO_MANAGEMENT: return R.string.title_mo_and_work_orders_main_menu;
            case CREATE_SO: return R.string.sale_orders;
            case CREATE_PO: return R.string.purchase_orders;
            case SCRAP_MANAGEMENT: return R.string.scrap_management;
            case RFID: return R.string.title_rfid_processing;
            default: return R.string.checking_mode_menu;
        }
    }

    private static int iconOf(MenuItems menu) {
        switch (menu) {
            case WAREHOUSE_OPERATIONS: return R.drawable.page_wh__state_default;
            case PACKAGE_MANAGEMENT: return R.drawable.page_packing__state_default;
            case BATCH_PICKING: return R.drawable.page_batch_picking__state_default;
            case CLUSTER_PICKING: return R.drawable.page_cluster_picking_1__state_default;
            case WAVE_PICKING: return R.drawable.page_wave_picking__state_default;
            case INTERNAL_TRANSFERS: return R.drawable.page_internal__state_default;
            case EXTERNAL_TRANSFERS: return R.drawable.page_external__state_default;
            case PUTAWAY: return R.drawable.page_putaway;
            case INSTANT_INVENTORY: return R.drawable.page_ii__state_default;
            case INVENTORY_ADJUSTMENTS: return R.drawable.page_inventory__state_default;
            case QUICK_INFO: return R.drawable.page_quick__state_default;
            case MO_AND_WO_MANAGEMENT: return R.drawable.page_manufacturing;
            case CREATE_SO: return R.drawable.page_sales__state_default;
            case CREATE_PO: return R.drawable.page_purchase__state_default;
            case SCRAP_MANAGEMENT: return R.drawable.page_scrap;
            case RFID: return R.drawable.ic_tracking;
            default: return R.drawable.page_checking_mode;
        }
    }

    /**
     * The section title, then the visible operations in the order the user last left them (see
     * MainMenuAdapter.onItemMove); operations not in that order follow in their default order.
     */
    private List<HomeMenuItem> buildMenuItems() {
        List<HomeMenuItem> tiles = new ArrayList<>();
        // Tiles are made in enum declaration order. This is the default order for any operation
        // the saved order lacks.
        for (MenuItems menu : MenuItems.values()) {
            if (!isVisible(menu)) {
                continue;
            }
            HomeMenuItem item = new HomeMenuItem();
            item.menu = menu;
            item.resId = titleOf(menu);
            item.itemIconResId = iconOf(menu);
            // Tiles use the same drawable for both icon fields, while the title row sets only
            // iconResId.
            item.iconResId = item.itemIconResId;
            item.isMovable = true;
            // The lambda reads the static manufacturing type when tapped, not when built, so it
            // picks up a type loaded after the grid was made.
            item.listener = () -> {
                Events.eventMainMenu(menu.getTitle());
                startActivity(MenuItemsUtil.Companion.getIntentByMenu(menu, this, mStockPickingManufacturing));
            };
            tiles.add(item);
        }

        List<HomeMenuItem> items = new ArrayList<>();
        HomeMenuItem title = new HomeMenuItem();
        title.resId = R.string.warehouse_management;
        title.iconResId = R.drawable.ic_home_title;
        title.isTitle = true;
        items.add(title);

        // The saved list is decoded into HomeMenuItem. Because listener is transient, saved
        // entries have none, so the code matches them by menu and reuses the freshly built tiles.
        List<HomeMenuItem> saved = ErpPreference.getMainMenu(this, HomeMenuItem.class);
        if (saved != null) {
            // Example: visible tiles A, B, C and saved order C, X, A give title, C, A, B. X is
            // skipped because no visible tile matches it, and B follows in enum order. A duplicate
            // saved entry finds its tile already moved and adds nothing.
            for (HomeMenuItem savedItem : saved) {
                for (HomeMenuItem tile : tiles) {
                    // Saved rows without a menu, such as a stored title, match no tile and are
                    // skipped.
                    if (tile.menu != null && tile.menu == savedItem.menu) {
                        items.add(tile);
                        // Removing from the list being iterated is only safe because of the break
                        // that follows. Continuing the inner loop after the removal would throw
                        // ConcurrentModificationException.
                        tiles.remove(tile);
                        break;
                    }
                }
            }
        }
        items.addAll(tiles);
        return items;
    }

    /**
     * The operation types let a scanned operation type barcode open its operation, and give the
     * manufacturing type.
     */
    private void loadStockPickingTypes() {
        WarehouseService.shared().loadStockTypes(new JsonResponseHandler<ErpDataResponse>() {
            @Override
            public void onSuccess(ErpDataResponse response) {
                // Clearing both before refilling stops a repeated success from duplicating types.
                // It also stops a server without a manufacturing type from keeping the previous
                // one.
                mStockPickingTypes.clear();
                mStockPickingManufacturing = null;
                for (ErpRecord record : response.getResult().getRecords()) {
                    StockPickingType type = new StockPickingType(record);
                    mStockPickingTypes.add(type);
                    // Only the first type that reports isManufacture is kept; later ones stay in
                    // the list only.
                    if (mStockPickingManufacturing == null && type.isManufacture()) {
                        mStockPickingManufacturing = type;
                    }
                }
            }
        }, false);
    }

    /**
     * Usage statistics are uploaded once a day while the user works; an existing schedule is kept.
     */
    private void enqueueUserStatistic() {
        // Scheduled on every creation. The KEEP policy under the unique name leaves an already
        // queued request and its period untouched, so reopening the screen does not restart the
        // one-day interval. The work runs only while a network is connected.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(UserStatisticWM.class, 1, TimeUnit.DAYS)
                .addTag(UserStatisticWMKt.USER_STATISTIC_WORKER_TAG)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(UserStatisticWMKt.USER_STATISTIC_WORKER_TAG,
                ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Command codes and HIBC codes are handled by ScannerActivity; any other code opens an operation
     * type, a menu or a found record.
     */
    @Override
    protected boolean handleScannedCode(String code) {
        // The operation type list and manufacturing type are passed as they are at scan time, so
        // they may still be empty or null.
        if (!super.handleScannedCode(code)) {
            HomeActivityCodeHandlerUtil.INSTANCE.handleScannedCode(this, mStockPickingTypes, code, mStockPickingManufacturing);
        }
        // Returns true whichever path handled the code, so every code counts as handled here.
        return true;
    }

    /**
     * Shows a code in the search field, for example one scanned while the search results are open.
     */
    public void setSearchText(String text) {
        if (mSearchView != null) {
            mSearchView.setQuery(text, false);
        }
    }

    /**
     * The home screen has no settings, so the base class's settings item is not added. A code typed
     * into the search field is handled like a scanned one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.operations_scan, menu);
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search view comes from the inflated menu_search resource. It may be null, so the
        // listener is attached only when it exists.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Events.eventMainTopMenu("manual_search");
                    // A submitted query goes through onScan, the same entry as a hardware scan, so
                    // typed and scanned codes follow one path.
                    onScan(query);
                    // Returning true marks the submit as handled by this listener.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves text changes to the SearchView's default handling;
                    // the home screen does not filter as the user types.
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem scan = menu.findItem(R.id.id_menu_scan);
        if (scan != null) {
            // The camera scan item shows only on devices without a built-in scanner, as judged by
            // DeviceUtil.isHaveScanner.
            scan.setVisible(!DeviceUtil.isHaveScanner(this));
        }
        // Delegating keeps whatever the base class prepares for the other items.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.id_menu_scan) {
            Events.eventMainTopMenu("scan_with_camera");
            scanWithCamera();
            return true;
        }
        // Items other than camera scan, including the side menu toggle if the base class adds one,
        // are left to the base class.
        return super.onOptionsItemSelected(item);
    }
}
