/*
 * Ties an EMDK scanner handle to resume and pause: each onResume destroys any existing handle and
 * initialises a new one for the fragment's activity or the scanner activity, while onPause and
 * onDestroy destroy and clear it. launchSoftScan toggles soft scanning on whichever handle is
 * live.
 */
package com.bririzo.merp.ui.util;

import com.bririzo.merp.emdk.MerpEMDKHandle;

public class EMDKScanner extends Scanner {

    private MerpEMDKHandle mEMDKHandle;

    EMDKScanner(BaseScannerFragment scannerFragment) {
        super(scannerFragment);
    }
    EMDKScanner(ScannerActivity scannerActivity) {
        mActivity = scannerActivity;
    }

    @Override
    public void onPause() {
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }
    @Override
    public void onResume() {
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
        }
        mEMDKHandle = new MerpEMDKHandle();
        // The fragment is checked first; with neither set, the handle is created but never
        // initialised.
        if (mFragment != null) {
            mEMDKHandle.init(mFragment.getActivity(), mFragment);
        } else if (mActivity != null) {
            mEMDKHandle.init(mActivity, mActivity);
        }
    }

    @Override
    void launchSoftScan() {
        // toggles the soft scan
        if (mEMDKHandle != null) {
            if (mEMDKHandle.isSoftScan()) {
                mEMDKHandle.stopListenScannerAsync();
            } else {
                mEMDKHandle.startListenScannerAsync(true);
            }
        }
    }

}
