/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * thrown when a call is made in a state that does not allow it.
 */
package com.zebra.rfid.api3;

public class InvalidUsageException extends Exception {

    InvalidUsageException(String vendorMessage) {
        super(vendorMessage);
    }

    public String getVendorMessage() {
        return getMessage();
    }
}
