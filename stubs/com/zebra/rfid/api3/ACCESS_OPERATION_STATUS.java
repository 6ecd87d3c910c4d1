/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the outcome of a tag access.
 */
package com.zebra.rfid.api3;

public enum ACCESS_OPERATION_STATUS {
    ACCESS_SUCCESS
}
