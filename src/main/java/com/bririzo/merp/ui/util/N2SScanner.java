/*
 * Scanner variant that takes scans from two kinds of device, each enabled by a `DeviceUtil` flag.
 * With the N2 scanner enabled, `onCreate` registers a receiver for scan-result broadcasts and
 * passes each non-null result to the fragment unless paused. With the SKU scanner enabled,
 * `onCreate` creates a `ScanDevice`. Then each `onResume` in an activity whose class name contains
 * "warehouse" registers a second receiver that decodes a byte payload, stops scanning and forwards
 * the barcode. `onPause` stops the device and unregisters that receiver, and `onDestroy`
 * unregisters the first receiver and drops the fragment.
 */
package com.bririzo.merp.ui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;
import android.os.Build;

import com.bririzo.merp.enterprise.DeviceUtil;

public class N2SScanner extends Scanner {

    private static final String SCAN_ACTION = "scan.rcv.message";

    /**
     * Only the hardware receiver checks this flag. The SKU receiver is unregistered on pause
     * instead.
     */
    private boolean isPause = false;

    private ScanDevice mScanDevice;
    private BroadcastReceiver mHardwareScanReceiver, mSKUScannerReceiver;

    N2SScanner(BaseScannerFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreate() {
        if (DeviceUtil.isN2ScannerEnabled()) {
            mHardwareScanReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String scanResult = intent.getStringExtra("com.bririzo.merp.util.extra.SCAN_RESULT");
                    // Broadcasts without the result extra, or arriving while paused, are dropped.
                    if (scanResult != null && !isPause) {
                        mFragment.onScan(scanResult);
                    }
                }
            };

            IntentFilter broadcastFilter = new IntentFilter("com.bririzo.merp.util.action.receive_scan");

            // From API 33 an export flag is required. `RECEIVER_NOT_EXPORTED` accepts only
            // broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mFragment.getActivity()
                        .registerReceiver(mHardwareScanReceiver, broadcastFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mFragment.getActivity()
                        .registerReceiver(mHardwareScanReceiver, broadcastFilter);
            }
        }

        if (DeviceUtil.isSKUScannerEnabled()) {
            mScanDevice = new ScanDevice();
        }
    }

    @Override
    public void onPause() {
        isPause = true;
        if (mScanDevice != null) {
            mScanDevice.stopScan();
        }

        if (mSKUScannerReceiver != null) {
            mFragment.getActivity().unregisterReceiver(mSKUScannerReceiver);
        }
    }

    @Override
    public void onResume() {
        isPause = false;
        // The match is case-insensitive on the canonical name. For example, a class named
        // `...WarehouseHomeActivity` lowercases to contain "warehouse" and matches.
        if (mScanDevice != null
                && mFragment.getActivity().getClass().getCanonicalName().
                toLowerCase().contains("warehouse")) {
            mSKUScannerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    byte[] barcodeByte = intent.getByteArrayExtra("barocode");
                    // If "length" is missing it defaults to 0, and the decoded barcode is the
                    // empty string. The bytes are decoded with the platform default charset.
                    int barocodelen = intent.getIntExtra("length", 0);
                    String barcode = new String(barcodeByte, 0, barocodelen);
                    // Scanning stops after each result before the barcode is handed on.
                    mScanDevice.stopScan();
                    mFragment.onScan(barcode);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(SCAN_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mFragment.getActivity()
                        .registerReceiver(mSKUScannerReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mFragment.getActivity()
                        .registerReceiver(mSKUScannerReceiver, filter);
            }
            mScanDevice.getOutScanMode();
        }
    }

    @Override
    public void onDestroy() {
        // Both the fragment and its activity may already be gone at this point, so unregistering
        // is skipped then.
        if (mHardwareScanReceiver != null && mFragment != null &&
                mFragment.getActivity() != null) {
            mFragment.getActivity().unregisterReceiver(mHardwareScanReceiver);
        }
        mFragment = null;
    }
}
