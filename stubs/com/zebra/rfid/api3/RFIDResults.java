/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * why an operation failed.
 */
package com.zebra.rfid.api3;

public enum RFIDResults {
    RFID_READER_NOT_CONNECTED, RFID_TAG_NOT_FOUND, RFID_ACCESS_PASSWORD_ERROR, RFID_KILL_PASSWORD_ERROR
}
