/*
 * Provides a scanner screen that takes barcodes from the device's hardware scanner through a
 * MerpEMDKHandle, with an on-screen button for soft scans. The handle lives only while the
 * activity is resumed: it is created in onResume and destroyed in onPause. A scanned code either
 * ends the scan or starts an item search, depending on whether a search profile is set. A search
 * task that is still running blocks further scans.
 */
package com.bririzo.merp.ui.scan;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKHandle;

public class EmdkScannerActivity extends BaseScannerActivity implements MerpEMDKHandle.HandleListener {

    private MerpEMDKHandle mEMDKHandle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView; after that
        // they can no longer be changed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emdk_scan);

        findViewById(R.id.btn_soft_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSoftScan();
            }
        });
        hideActionBar();
    }

    private void hideActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
            supportActionBar.hide();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Destroying any handle left over before making a new one keeps at most one handle active.
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
        }
        mEMDKHandle = new MerpEMDKHandle();
        mEMDKHandle.init(EmdkScannerActivity.this, EmdkScannerActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    /**
     * Expects to run while the activity is resumed, since that is when the handle exists.
     */
    @Override
    protected void startScan(){
        mEMDKHandle.startListenScannerAsync(false);
    }

    @Override
    public void onScan(final String code) {
        /*
         * Ignore scans while a search task is running.
         */
        if (mSearchTask != null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a search profile the code is returned as the result; with one, it is
                // used as a search term.
                if (mSearchProfile == null)
                    foundCode(code);
                else
                    searchItems(code);
            }
        });
    }

    /**
     * Toggles soft scanning: it stops if a soft scan is active and starts one otherwise. While
     * paused the handle is null, so the button does nothing.
     */
    public void launchSoftScan() {
        if (mSearchTask != null) {
            Toast.makeText(EmdkScannerActivity.this,
                    R.string.toast_inventory_another_scan_in_progress, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (mEMDKHandle != null) {
            if (mEMDKHandle.isSoftScan()) {
                mEMDKHandle.stopListenScannerAsync();
            } else {
                mEMDKHandle.startListenScannerAsync(true);
            }
        }
    }
}
