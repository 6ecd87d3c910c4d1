/*
 * Stand-in for the N2 scanner SDK (com.zltd.industry, only on those devices): this machine has no
 * such scanner, so getInstance() returns null, which the app reads as "no N2 scanner". The method
 * names keep the SDK's own spelling.
 */
package com.zltd.industry;

public class ScannerManager {

    private ScannerManager() {
    }

    public static ScannerManager getInstance() {
        return null;
    }

    public boolean getScannerEnable() {
        return false;
    }

    public void addScannerStatusListener(IScannerStatusListener listener) {
    }

    public void removeScannerStatusListener(IScannerStatusListener listener) {
    }

    public interface IScannerStatusListener {
        void onScannerStatusChanage(int status);

        void onScannerResultChanage(byte[] data);
    }
}
