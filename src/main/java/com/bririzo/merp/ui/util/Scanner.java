/*
 * Base scanner that does nothing for lifecycle and key events. Its only behaviour is camera
 * scanning through the host fragment. `ScannerActivity` uses a plain instance when no hardware
 * scanner applies.
 */
package com.bririzo.merp.ui.util;

import android.view.KeyEvent;
import android.view.View;

public class Scanner {

    protected BaseScannerFragment mFragment;
    protected ScannerActivity mActivity;

    Scanner(BaseScannerFragment fragment) {
        mFragment = fragment;
    }

    Scanner() {
    }

    void onDestroy() {
        mFragment = null;
    }

    void launchSoftScan() {
        mFragment.scanWithCamera();
    }

    void onViewCreated(View view) {

    }


    /**
     * Returning false means the event is not consumed, so `ScannerActivity` passes it to the
     * framework.
     */
    boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public void onCreate() {

    }

    void onPause() {

    }

    void onResume() {

    }
}
