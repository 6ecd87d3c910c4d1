/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * thrown when the reader cannot carry out an operation.
 */
package com.zebra.rfid.api3;

public class OperationFailureException extends Exception {
    private final RFIDResults results;

    OperationFailureException(RFIDResults results, String vendorMessage) {
        super(vendorMessage);
        this.results = results;
    }

    public String getVendorMessage() {
        return getMessage();
    }

    public RFIDResults getResults() {
        return results;
    }
}
