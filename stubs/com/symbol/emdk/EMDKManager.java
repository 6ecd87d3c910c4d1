/*
 * Stand-in for Zebra's EMDK for Android (com.symbol.emdk, a library that only Zebra devices carry):
 * this machine has no EMDK, so getEMDKManager fails as it does on such a device and onOpened is
 * never called.
 */
package com.symbol.emdk;

import android.content.Context;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {
    private BarcodeManager barcodeManager;

    private EMDKManager() {
    }

    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, EMDKResults.EXTENDED_STATUS_CODE.EMDK_NOT_AVAILABLE);
    }

    public Object getInstance(FEATURE_TYPE featureType) {
        if (barcodeManager == null) {
            barcodeManager = new BarcodeManager();
        }
        return barcodeManager;
    }

    public void release(FEATURE_TYPE featureType) {
        barcodeManager = null;
    }

    public enum FEATURE_TYPE {
        BARCODE
    }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }
}
