/*
 * Android service that, when the N2 scanner is enabled, listens to the hardware scanner manager
 * and rebroadcasts each scan as an Intent carrying its text. The listener is added in onCreate and
 * removed in onDestroy.
 */
package com.bririzo.merp.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bririzo.merp.enterprise.DeviceUtil;
import com.zltd.industry.ScannerManager;

public class HardwareScannerDispatcherService extends Service implements ScannerManager.IScannerStatusListener {

    /**
     * Receivers filter on this action and read the scanned text from EXTRA_SCAN_RESULT.
     */
    public static final String BROADCAST_ACTION = "com.bririzo.merp.util.action.receive_scan";
    public static final String EXTRA_SCAN_RESULT = "com.bririzo.merp.util.extra.SCAN_RESULT";
    /**
     * Stays null when the scanner is disabled, which onDestroy checks before unregistering.
     */
    private ScannerManager mScannerManager;

    @Override
    public void onCreate() {
        super.onCreate();

        if (DeviceUtil.isN2ScannerEnabled()) {
            mScannerManager = ScannerManager.getInstance();
            mScannerManager.addScannerStatusListener(this);
        } else {
            sendError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScannerManager != null) {
            mScannerManager.removeScannerStatusListener(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onScannerStatusChanage(int status) {

    }

    @Override
    public void onScannerResultChanage(byte[] data) {
        // The raw bytes are decoded with the platform default charset.
        String code = new String(data);
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(EXTRA_SCAN_RESULT, code);
        sendBroadcast(intent);
    }

    private void sendError() {

    }
}
