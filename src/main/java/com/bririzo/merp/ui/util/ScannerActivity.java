/*
 * Warehouse base activity that picks a scanner at creation, cleans up each scanned barcode and
 * routes it to command handlers, HIBC parsing or subclass hooks. The scanner is chosen in priority
 * order: the external scan-mode preference, then EMDK support, then a Datalogic scanner type, else
 * the no-op base scanner. Pause, resume, destroy and key events are forwarded to the chosen
 * scanner. Camera scans come back through `onActivityResult` and re-enter `onScan`, so they follow
 * the same path as hardware scans. Vibration and sound feedback for wrong scans depend on
 * preferences read once in `onCreate`.
 */
package com.bririzo.merp.ui.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.CallSuper;

import com.datalogic.device.info.SYSTEM;
import com.google.zxing.BarcodeFormat;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKHandle;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.ui.WarehouseHomeActivity;
import com.bririzo.merp.ui.scan.HIBCBarcodeParseResult;
import com.bririzo.merp.ui.scan.HIBCValidator;
import com.bririzo.merp.ui.scan.util.BarcodeUtil;
import com.bririzo.merp.ui.scan.util.ItemSearchTask;
import com.bririzo.merp.ui.warehouse.CameraScannerActivity;
import com.bririzo.merp.ui.warehouse.WarehouseBaseActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.util.VibrationUtil;
import com.bririzo.merp.util.ErpPreference;

/**
 * Abstract Activity to handle Scanning to integrate another activity with scanner
 */
public abstract class ScannerActivity extends WarehouseBaseActivity implements MerpEMDKHandle.HandleListener {

    /**
     * Read only in `onCreate`, so a preference change applies from the next creation.
     */
    private boolean isVibrationMode;
    private boolean isSoundMode;

    private Scanner mScanner;
    /**
     * While this is non-null, new scans are dropped in `onScan`. It is cancelled and cleared in
     * `onStop`.
     */
    protected AsyncTask<Void, Void, ItemSearchTask.SearchResult> mSearchTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The external-mode preference wins over EMDK and Datalogic, even on devices that support
        // them.
        if (ErpPreference.getBarcodeScanMode(this)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            mScanner = new ExternalScanner(this);
        } else if (MerpEMDKProvider.isEMDKSupported()) {
            mScanner = new EMDKScanner(this);
        } else if (SYSTEM.BARCODE_SCANNER_TYPE != null) {
            mScanner = new DatalogicScanner(this);
        } else {
            // The no-arg base scanner has no fragment.
            mScanner = new Scanner();
        }
        mScanner.onCreate();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isVibrationMode = prefs.getBoolean("activate_vibration", false);
        isSoundMode = prefs.getBoolean("activate_sound", false);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    @Override
    public void onScan(String barcode) {
        // Barcodes that match a workstation are consumed here and go no further.
        if (!BarcodeUtil.applyWorkstationIfMatched(this, barcode)) {
            // Remove ]C1 from the beginning of the code.
            // This happens on certain barcode types, such as Code128:
            if (barcode.startsWith("]C1")) {
                barcode = barcode.replaceFirst("]C1", "");
            }
            // Also remove the 'group separator' character (ASCII 29)
            if (barcode.endsWith("\u001D")) {
                barcode = barcode.replace("\u001D", "");
            }

            // Scans that arrive while a search task exists are ignored.
            if (mSearchTask == null) {
                String finalBarcode = barcode;
                // Handling always runs on the UI thread, whatever thread delivered the scan. The
                // copy into a final local is needed for the lambda.
                runOnUiThread(() -> handleScannedCode(finalBarcode));
            }
        }
    }

    protected void scanWithCamera() {
        Events.eventScanning("scan_toolbar");
        // Request code 25 must match the check in `onActivityResult`.
        startActivityForResult(CameraScannerActivity.newInstance(this), 25);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && intent != null) {
            String scanResult = intent.getStringExtra("SCAN_RESULT");
            String scanResultFormat = intent.getStringExtra("SCAN_RESULT_FORMAT");

            if (requestCode == 25) {
                // A null camera result is ignored.
                if (scanResult != null) {
                    // Workaround for Code128 encoding
                    if (scanResultFormat != null
                            && scanResultFormat.equals(BarcodeFormat.CODE_128.name())
                            && scanResult.startsWith("]C1")) {
                        // Remove ]C1 from the beginning of the code.
                        // This happens on certain barcode types, such as Code128:
                        scanResult = scanResult.replaceFirst("]C1", "");
                    }
                    // Camera results go through `onScan`, so the workstation check and cleanup
                    // apply to them as well.
                    onScan(scanResult);
                }
            } else {
                // Unknown request code, will process in super
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            // Cancelled results, or results with no data, go to the superclass unchanged.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    protected boolean handleScannedCode(String code) {
        // Each command has two accepted spellings. Returning true marks the code as consumed.
        switch (code) {
            case "O-CMDMAIN-MENU":
            case "O-CMD.MAIN-MENU":
                handleMainMenuAction();
                return true;
            case "O-BTN.pack":
            case "O-BTNpack":
                handlePutInPackAction();
                return true;
            case "O-BTN.validate":
            case "O-BTNvalidate":
                handleValidateAction();
                return true;
            default:
                return processScannedCode(code);
        }
    }

    protected boolean processScannedCode(String code) {

        // A parse failure still returns true, after showing the exception's message as a wrong
        // scan, so callers treat the code as handled.
        if (isHIBCBarcode(code)) {
            try {
                HIBCBarcodeParseResult parseResult = HIBCValidator.INSTANCE.parseHIBCBarcode(code);
                processHIBCBarcodeResult(parseResult);
                return true;
            } catch (Exception e) {
                showWrongScan(e.getMessage());
                return true;
            }
        }

        // False tells subclasses the code was not handled here.
        return false;
    }

    @CallSuper
    protected void processHIBCBarcodeResult(HIBCBarcodeParseResult parseResult) {
    }

    protected boolean isHIBCBarcode(String code) {
        // When the HIBC preference is off, no code is treated as HIBC.
        return ErpPreference.isHIBCEnable(getApplicationContext())
                && HIBCValidator.INSTANCE.isHIBCBarcode(code);
    }

    protected void showWrongScan(String message) {
        wrongScan();
        DialogUtil.showWrongToast(this, message);
    }

    private void wrongScan() {
        if (isVibrationMode) {
            VibrationUtil.wrongBarcodeVibration(this);
        }
        if (isSoundMode) {
            // A new player is created for each wrong scan and released when playback completes.
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.wrong_scan);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }
    }

    protected void handleMainMenuAction() {
        Intent intent = new Intent(this, WarehouseHomeActivity.class);
        // `FLAG_ACTIVITY_CLEAR_TOP` brings an existing home activity forward and clears the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    protected void handleValidateAction() {
        // implementation in sub classes
    }

    protected void handlePutInPackAction() {
        // implementation in sub classes
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The scanner gets the first chance at each key event; the superclass handles it only if
        // the scanner is absent or returns false.
        return mScanner != null && mScanner.dispatchKeyEvent(event) ||
                super.dispatchKeyEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded after the superclass has run.
        mScanner.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mScanner.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mScanner.onDestroy();
    }
}
