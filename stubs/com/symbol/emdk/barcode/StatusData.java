/*
 * Stand-in for Zebra's EMDK scanner status (com.symbol.emdk.barcode): see
 * com.symbol.emdk.EMDKManager.
 */
package com.symbol.emdk.barcode;

public class StatusData {
    private final ScannerStates state;

    public StatusData(ScannerStates state) {
        this.state = state;
    }

    public ScannerStates getState() {
        return state;
    }

    public enum ScannerStates {
        DISABLED, IDLE, WAITING, SCANNING, ERROR
    }
}
