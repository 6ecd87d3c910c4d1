/*
 * Full-screen camera barcode scanner built on the ZXing embedded CaptureManager. onCreate rewrites
 * the activity's own launch intent into a ZXing scan request, then hands it to CaptureManager,
 * which starts decoding. Each lifecycle callback is forwarded to the same CaptureManager instance.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.DecodeHintType;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.bririzo.merp.R;

public class CameraScannerActivity extends AppCompatActivity {

    private static final String TITLE_EXTRA = "CameraScannerActivity.EXTRA_TOOLBAR_TITLE";
    private CaptureManager capture;

    public static Intent newInstance(Context context) {
        return new Intent(context, CameraScannerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_scanner);

        DecoratedBarcodeView barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);

        // These must be set before initializeFromIntent, which reads the action and extras: the
        // GS1 hint is switched on and MIXED_SCAN decodes both normal and inverted codes.
        getIntent().setAction(Intents.Scan.ACTION);
        getIntent().putExtra(DecodeHintType.ASSUME_GS1.name(), true);
        getIntent().putExtra(Intents.Scan.SCAN_TYPE, Intents.Scan.MIXED_SCAN);

        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), getIntent().getExtras());
        capture.decode();

        // The default status text is only replaced when the launch intent carries this extra;
        // newInstance adds none.
        String statusText = getIntent().getStringExtra(TITLE_EXTRA);
        if (statusText != null) barcodeScannerView.setStatusText(statusText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding is needed so the camera preview starts and stops with the activity.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets CaptureManager store its own state alongside the activity's.
        capture.onSaveInstanceState(outState);
    }
}
