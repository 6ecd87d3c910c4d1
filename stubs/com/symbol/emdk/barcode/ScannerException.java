/*
 * Stand-in for Zebra's EMDK scanner exception (com.symbol.emdk.barcode): see
 * com.symbol.emdk.EMDKManager.
 */
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {
    public ScannerException(String message) {
        super(message);
    }
}
