/*
 * Stand-in for Zebra's EMDK barcode manager (com.symbol.emdk.barcode): see
 * com.symbol.emdk.EMDKManager. It hands out one Scanner that holds its state and reads nothing.
 */
package com.symbol.emdk.barcode;

public class BarcodeManager {
    private Scanner scanner;

    public Scanner getDevice(DeviceIdentifier deviceIdentifier) {
        if (scanner == null) {
            scanner = new Scanner();
        }
        return scanner;
    }

    public enum DeviceIdentifier {
        DEFAULT
    }
}
