package com.bririzo.merp.ui.warehouse;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.BackListenerFragment;
import com.bririzo.merp.ui.util.BackPressHandlerKt;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.framents.ChooseRFIDOptionsFragment;

/**
 * Hosts the RFID menu (ChooseRFIDOptionsFragment) and the screens it opens in R.id.id_content.
 * Started with ARG_OPEN_RFID_TRANSFERS set, the menu goes straight on to RFID transfers.
 */
public class ProcessingRFIDActivity extends WarehouseBaseActivity {
    private static final String EXTRA_OPEN_RFID_TRANSFERS = "ARG_OPEN_RFID_TRANSFERS";

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackPressHandlerKt.addBackPressHandler(this,
                () -> BackListenerFragment.dispatchOnBackPressed(getSupportFragmentManager()));

        setContentView(R.layout.activity_processing_rfid);
        setActionBarTitle(R.string.title_rfid);

        if (savedInstanceState == null) {
            boolean openTransfers = getIntent().getBooleanExtra(EXTRA_OPEN_RFID_TRANSFERS, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, ChooseRFIDOptionsFragment.Companion.newInstance(openTransfers))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This screen has no warehouse settings of its own.
        MenuItem item = menu.findItem(R.id.warehouse_settings_menu);
        if (item != null) item.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    public void showLoading() {
        // Only one progress dialog is shown at a time.
        hideLoading();
        progressDialog = DialogUtil.showProgress(R.string.progress_loading, this);
    }

    public void hideLoading() {
        if (progressDialog != null) {
            DialogUtil.hideDialog(progressDialog);
            progressDialog = null;
        }
    }
}
