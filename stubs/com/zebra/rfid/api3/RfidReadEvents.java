/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * tells that read tags wait in the reader's buffer (Actions.getReadTags).
 */
package com.zebra.rfid.api3;

public class RfidReadEvents {
}
