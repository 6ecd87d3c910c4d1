/*
 * Base screen for signed-in users that wires up the toolbar, side drawer and navigation menu
 * whenever a layout is set. Menu items are shown or hidden by shared static flags, and each tap
 * logs a side-menu event before opening its screen. Between onStart and onStop it holds a logout
 * receiver whose dialog leads to logout. onStart and every user interaction restart the inactivity
 * timer when one is set and a session exists. Escape acts as back; other keys reach the current
 * scanner fragment first.
 */
package com.bririzo.merp.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.sync.SessionTimeManager;
import com.bririzo.merp.ui.about.AboutActivity;
import com.bririzo.merp.ui.settings.NewSettingsActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.CheckingModeActivity;
import com.bririzo.merp.ui.warehouse.ExternalTransferActivity;
import com.bririzo.merp.ui.warehouse.FeedbackActivity;
import com.bririzo.merp.ui.warehouse.HandlingUnitsActivity;
import com.bririzo.merp.ui.warehouse.InfoActivity;
import com.bririzo.merp.ui.warehouse.InstantInventoryActivity;
import com.bririzo.merp.ui.warehouse.InternalTransferActivity;
import com.bririzo.merp.ui.warehouse.ListActivity;
import com.bririzo.merp.ui.warehouse.OneLocationInventoriesActivity;
import com.bririzo.merp.ui.warehouse.PackingActivity;
import com.bririzo.merp.ui.warehouse.PalletTransfersActivity;
import com.bririzo.merp.ui.warehouse.ProcessingRFIDActivity;
import com.bririzo.merp.ui.warehouse.PutawayActivity;
import com.bririzo.merp.ui.warehouse.SalesOrdersListActivity;
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseOperationsActivity;
import com.bririzo.merp.ui.warehouse.WarehouseTransferActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.analytics.ia.EntryPoint;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;
import com.bririzo.merp.ui.warehouse.util.ListType;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.BroadcastUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.NotificationUtil;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Abstract, so each concrete screen extends it and inherits the drawer, logout and timer behaviour
 * by calling setContentView as usual.
 */
public abstract class ErpBaseUserActivity extends ErpBaseActivity {
    // Config the Navigation View items visibility
    protected static int iaVisible;
    /**
     * The flags are static, so a value set once applies to every screen built afterwards. Each is
     * compared with View.VISIBLE, which is 0, so an int left at its default of 0 shows its item;
     * an item is hidden only after its flag is set to another value such as View.GONE.
     */
    protected static int iiVisible;
    protected static int poVisible;
    protected static int soVisible;
    protected static int woVisible;
    protected static int ptVisible;
    protected static int pwVisible;
    protected static int rfidVisible;
    protected static int itVisible;
    protected static int exVisible;
    protected static int scrpMVisible;
    protected static int moVisible;
    protected static int pmVisible;
    protected static int infoVisible;
    protected static int wpVisible;
    protected static int clpVisible;
    protected static int handlingUnitsVisible;
    protected static int checkingModeVisible;
    protected static int palletTransfersVisible;
    /**
     * True only from a side-menu tap until the next onResume, so a subclass can tell whether it is
     * being left through the drawer.
     */
    private boolean navigatingViaSideMenu = false;

    public boolean isNavigatingViaSideMenu() {
        return navigatingViaSideMenu;
    }

    /**
     * A new receiver is built in each onStart and unregistered in onStop, so it is live only while
     * the screen is visible.
     */
    private BroadcastReceiver mLogoutReceiver;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    public Context mContext = this;
    private Toolbar mToolbar;

    @Override
    public void setContentView(View view) {
        // super runs first so the inflated views exist before setContent looks them up.
        super.setContentView(view);
        setContent();
    }

    /**
     * Any view missing from the layout stays null: no toolbar means no support action bar, and no
     * navigation view makes initNavigationView do nothing.
     */
    private void setContent() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // setFocusedByDefault exists only from API 26, hence the version check; it keeps the
        // drawer from taking initial focus.
        if (drawerLayout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            drawerLayout.setFocusedByDefault(false);
        }

        // Also called again from onStart with views taken from a fragment, so it must tolerate
        // running more than once on one activity.
        initNavigationView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Same wiring as the View overload, so both ways of setting content get the drawer.
        setContent();
    }

    /**
     * Needs drawerLayout to be found whenever navigationView is, since the toggle registers a
     * listener on it without a null check. findItem assumes every listed id is in the menu.
     */
    public void initNavigationView() {
        if (navigationView != null) {
            // Don't display open drawer icon on Stock Picking Details and Warehouse Transfer screens
            if (!(this instanceof StockPickingDetailsActivity)
                    && !(this instanceof WarehouseTransferActivity)) {
                ActionBarDrawerToggle actionBarDrawerToggle =
                        new ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.drawer_open,
                                R.string.drawer_close);
                drawerLayout.addDrawerListener(actionBarDrawerToggle);

                // syncState matches the toolbar icon to the drawer's current open or closed state.
                actionBarDrawerToggle.syncState();
            }
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.warehouse_operations).setVisible(woVisible == View.VISIBLE);
            menu.findItem(R.id.handling_units).setVisible(handlingUnitsVisible == View.VISIBLE);
            menu.findItem(R.id.package_management).setVisible(pmVisible == View.VISIBLE);
            menu.findItem(R.id.picking_wave).setVisible(pwVisible == View.VISIBLE);
            // Wave picking needs both its flag and the server check; with the flag visible but the
            // check false, the item stays hidden.
            menu.findItem(R.id.wave_picking).setVisible(wpVisible == View.VISIBLE && ErpService.getInstance().isV15AndHigher());
            menu.findItem(R.id.cluster_picking).setVisible(clpVisible == View.VISIBLE);
            menu.findItem(R.id.scrap).setVisible(scrpMVisible == View.VISIBLE);
            menu.findItem(R.id.internal_transfer).setVisible(itVisible == View.VISIBLE);
            menu.findItem(R.id.external_transfer).setVisible(exVisible == View.VISIBLE);
            menu.findItem(R.id.instant_inventory).setVisible(iiVisible == View.VISIBLE);
            menu.findItem(R.id.inventory_adjustments).setVisible(iaVisible == View.VISIBLE);
            menu.findItem(R.id.manufacturing).setVisible(moVisible == View.VISIBLE);
            menu.findItem(R.id.purchase_orders).setVisible(poVisible == View.VISIBLE);
            menu.findItem(R.id.sale_orders).setVisible(soVisible == View.VISIBLE);
            menu.findItem(R.id.putaway).setVisible(ptVisible == View.VISIBLE);
            menu.findItem(R.id.quick_info).setVisible(infoVisible == View.VISIBLE);
            menu.findItem(R.id.rfid).setVisible(rfidVisible == View.VISIBLE);
            menu.findItem(R.id.checking_mode).setVisible(checkingModeVisible == View.VISIBLE);
            menu.findItem(R.id.pallet_transfers).setVisible(palletTransfersVisible == View.VISIBLE);

            // Listen for the item click event
            navigationView.setNavigationItemSelectedListener(item -> {
                // intent stays null for branches that start their screen directly or start
                // nothing, which skips the CLEAR_TOP launch below.
                Intent intent = null;
                int id = item.getItemId();
                if (id == R.id.warehouse_operations) {
                    Events.eventSideMenu("Warehouse_Operation");
                    intent = WarehouseService.createWarehouseOperationsActivity(this);
                } else if (id == R.id.handling_units) {
                    Events.eventSideMenu("handling_units");
                    intent = new Intent(this, HandlingUnitsActivity.class);
                } else if (id == R.id.package_management) {
                    Events.eventSideMenu("Packing_Process");
                    intent = new Intent(this, PackingActivity.class);
                } else if (id == R.id.picking_wave) {
                    Events.eventSideMenu("Batch_Picking");
                    intent = ListActivity.newInstance(this, ListType.BATCH_PICKING);
                } else if (id == R.id.wave_picking) {
                    Events.eventSideMenu("Picking_Wave");
                    intent = ListActivity.newInstance(this, ListType.PICKING_WAVE);
                } else if (id == R.id.cluster_picking) {
                    Events.eventSideMenu("Cluster_Picking");
                    intent = ListActivity.newInstance(this, ListType.CLUSTER_PICKING);
                } else if (id == R.id.internal_transfer) {
                    Events.eventSideMenu("Internal_Transfer");
                    intent = new Intent(this, InternalTransferActivity.class);
                } else if (id == R.id.external_transfer) {
                    Events.eventSideMenu("External_Transfer");
                    intent = new Intent(this, ExternalTransferActivity.class);
                } else if (id == R.id.instant_inventory) {
                    Events.eventSideMenu("Instant_Inventory");
                    intent = new Intent(this, InstantInventoryActivity.class);
                } else if (id == R.id.inventory_adjustments) {
                    Events.eventSideMenu("Inventory_Adjustments");
                    // This branch and the scrap, RFID and manufacturing branches call
                    // startActivity themselves, so those screens open without
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    if (ErpService.getInstance().isV15AndHigher()) {
                        startActivity(ListActivity.newInstance(this, ListType.INVENTORY_ODOO_15, EntryPoint.HOME_SIDE_MENU));
                    } else {
                        startActivity(new Intent(this, OneLocationInventoriesActivity.class));
                    }
                } else if (id == R.id.sale_orders) {
                    Events.eventSideMenu("Sales_Orders");
                    intent = new Intent(this, SalesOrdersListActivity.class);
                    // Sales and purchase orders share one list screen and differ only in the
                    // OrderType extra.
                    intent.putExtra("SalesOrdersListActivity.EXTRA_ORDER_TYPE", OrderType.SALES);
                } else if (id == R.id.purchase_orders) {
                    Events.eventSideMenu("Purchase_Orders");
                    intent = new Intent(this, SalesOrdersListActivity.class);
                    intent.putExtra("SalesOrdersListActivity.EXTRA_ORDER_TYPE", OrderType.PURCHASE);
                } else if (id == R.id.quick_info) {
                    Events.eventSideMenu("Quick_Info");
                    intent = new Intent(this, InfoActivity.class);
                } else if (id == R.id.manufacturing) {
                    Events.eventSideMenu("Manufacturing");
                    // With a stored manufacturing picking, its id goes in a one-element list along
                    // with the picking itself. Without one, the list opens only when the isV8
                    // check passes; otherwise the tap just closes the drawer.
                    if (WarehouseHomeActivity.mStockPickingManufacturing != null) {
                        Events.eventMainMenu("Manufacturing");
                        startActivity(ListActivity.newInstance(this, ListType.MANUFACTURING, new ArrayList<>(Collections.singletonList(WarehouseHomeActivity.mStockPickingManufacturing.getId())), WarehouseHomeActivity.mStockPickingManufacturing));
                    } else {
                        if (ErpService.getInstance().isV8()) {
                            startActivity(ListActivity.newInstance(this, ListType.MANUFACTURING));
                        }
                    }
                } else if (id == R.id.settings) {
                    Events.eventSideMenu("Settings");
                    intent = new Intent(this, NewSettingsActivity.class);
                } else if (id == R.id.scrap) {
                    Events.eventSideMenu("scrap_management");
                    startActivity(InstantInventoryActivity.newInstance(this, true));
                } else if (id == R.id.rfid) {
                    Events.eventSideMenu("RFID_Processing");
                    startActivity(new Intent(this, ProcessingRFIDActivity.class));
                } else if (id == R.id.about) {
                    Events.eventSideMenu("About");
                    intent = new Intent(this, AboutActivity.class);
                } else if (id == R.id.putaway) {
                    Events.eventSideMenu("Putaway_Process");
                    intent = new Intent(this, PutawayActivity.class);
                } else if (id == R.id.feedback) {
                    Events.eventSideMenu("feedback");
                    intent = FeedbackActivity.Companion.newInstance(this, true);
                } else if (id == R.id.logout) {
                    Events.eventSideMenu("logout");
                        // Logout leaves intent null, so after onLogout starts, nothing else is
                        // launched.
                        onLogout();
                } else if (id == R.id.checking_mode) {
                    Events.eventSideMenu("Checking_mode_menu");
                    intent = new Intent(this, CheckingModeActivity.class);
                } else if (id == R.id.pallet_transfers) {
                    Events.eventSideMenu("PalletTransfersActivity");
                    intent = new Intent(this, PalletTransfersActivity.class);
                }
                // The drawer closes for every tap, including ids matched by no branch.
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                navigatingViaSideMenu = true;
                if (intent != null) {
                    // CLEAR_TOP: if the target is already in the task, the screens above it are
                    // finished and it is reused instead of stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Returning true reports the tap as handled for every item, known or not.
                return true;
            });
        }
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receiver shows the logout dialog rather than logging out at once, so the user
        // confirms with Close.
        mLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                buildDialogCancelTransfer();
                // Below Android 12, asks the system to close its open dialogs so the in-app dialog
                // shown above is in view.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                }
            }
        };

        BroadcastUtil.registerLogoutReceiver(this, mLogoutReceiver);

        // These two screens keep toolbar, drawer and menu inside the fragment in id_content, so
        // the views found by setContent are replaced and the menu is wired again. The fragment and
        // its view must exist by onStart.
        if (this instanceof ListActivity || this instanceof WarehouseOperationsActivity) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
            drawerLayout = (DrawerLayout) fragment.getView().findViewById(R.id.drawer);
            navigationView =
                    (NavigationView) fragment.getView().findViewById(R.id.navigation_view);
            mToolbar = (Toolbar) fragment.getView().findViewById(R.id.toolbar);
            initNavigationView();
        }

        // A timer value of 0 means the inactivity timeout is off; it is also skipped when no user
        // is logged in.
        if (ErpPreference.getInactivityTimer(this) != 0
                && isLoggedIn(this)) {
            startTimerOfInactivity();
        }
    }


    /**
     * Only the OK action does anything: it runs the same logout as the side-menu item.
     */
    public void buildDialogCancelTransfer() {
        DialogUtil.confirmDialog(this)
                .setTitle(R.string.insecure_connection)
                .setMessage(R.string.close_connection_mess)
                .setOkAction(R.string.close,
                        () -> onLogout())
                .show();
    }

    /**
     * The progress dialog covers the server call. Cleanup is done in onFinish, not in onSuccess,
     * which is empty.
     */
    private void onLogout() {
        AnalyticsUtil.shared().logEvent("BEHAVIOR", "Logout", "Home/Logout");
        final ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_logout, this);
        ErpService.getInstance().getAuthService().logout(new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onFinish() {
                DialogUtil.hideDialog(dialog);
                // Closing the dialog comes first, then the local session is cleared and
                // notification 1 is cancelled.
                LoadHelper.cleanSessionAndLogout(ErpBaseUserActivity.this);
                NotificationUtil.cancelNotification(ErpBaseUserActivity.this, 1);
            }

            @Override
            public void onSuccess(final ErpBaseResponse response) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each return to the foreground so a drawer tap from an earlier visit is not
        // reported again.
        navigatingViaSideMenu = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (ErpPreference.getInactivityTimer(this) != 0
                && isLoggedIn(this)) {
            startTimerOfInactivity();
        }
    }

    private void startTimerOfInactivity() {
        // The timer length is read fresh on each call, so a changed setting applies at the next
        // interaction.
        SessionTimeManager.setTimer(this, ErpPreference.getInactivityTimer(this));
    }

    /**
     * Both a stored user hash and a non-empty live session are required; either alone counts as
     * logged out.
     */
    private boolean isLoggedIn(Context context) {
        final String hash = ErpPreference.getActiveUserHash(context);

        if (ValueHelper.isEmpty(hash))
            return false;

        return !ErpService.getInstance().getSession().isEmpty();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; the next onStart registers a fresh receiver.
        BroadcastUtil.unRegisterReceiver(this, mLogoutReceiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Escape is consumed on both key down and key up, but back fires only on a non-cancelled
        // up, so one press gives exactly one back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                getOnBackPressedDispatcher().onBackPressed();
            }
            return true;
        } else {
            // A scanner fragment in id_content gets each other key first; if it returns true, the
            // key stops there, else normal dispatch continues.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
            if (currentFragment instanceof BaseScannerFragment) {
                if (((BaseScannerFragment) currentFragment).dispatchKeyEvent(event)) {
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
