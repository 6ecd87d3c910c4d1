/*
 * Screen for the order recheck mode, hosting CheckingModeFragment with an RFID flag taken from the
 * launch intent. Back presses are routed to fragments through BackListenerFragment. The settings
 * menu item is shown only on v15 and higher servers. Opening settings logs an analytics event and
 * starts WarehouseSettingsActivity for the ORDER_RECHECK zone with REQUEST_CODE_RELOAD.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BackPressHandlerKt;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.framents.CheckingModeFragment;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;

public class CheckingModeActivity extends WarehouseBaseActivity {
    private static final String EXTRA_RFID = "CheckingModeActivity.EXTRA_RFID";
    public static final String TAG = "Checking_mode_menu";
    /**
     * Request code that identifies the settings screen's result.
     */
    public static final int REQUEST_CODE_RELOAD = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BackPressHandlerKt.addBackPressHandler(this, () -> {
            return BackListenerFragment.dispatchOnBackPressed(getSupportFragmentManager());
        });

        setContentView(R.layout.activity_checking_mode);
        // The fragment is only added on first creation; after recreation the restored fragment is
        // kept.
        if (savedInstanceState == null) displayCheckingModeFragment();
    }

    private void displayCheckingModeFragment() {
        Intent intent = getIntent();
        // Defaults to false when there is no intent or the extra is absent.
        boolean isRfid = false;
        if (intent != null) {
            isRfid = intent.getBooleanExtra(EXTRA_RFID, false);
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.id_content, CheckingModeFragment.newInstance(isRfid),
                        "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER")
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem settingsMenuItem = menu.findItem(R.id.warehouse_settings_menu);
        // The null check covers menus without the settings item; returning true keeps the menu
        // displayed.
        if (settingsMenuItem != null) settingsMenuItem.setVisible(ErpService.getInstance().isV15AndHigher());
        return true;
    }

    @Override
    protected void openSettingsDialog() {
        // The "settings" event is logged before the settings screen opens.
        Events.eventOrderRecheck("settings");
        startActivityForResult(
                WarehouseSettingsActivity.newInstance(this, StockPickingZone.ORDER_RECHECK),
                REQUEST_CODE_RELOAD
        );
    }

    @Override
    public String getAnalyticsScreenKey() {
        // Key under which this screen is reported to analytics, matching the order_recheck naming
        // of its events.
        return "order_recheck";
    }
}
