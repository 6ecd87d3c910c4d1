/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * how an operation starts.
 */
package com.zebra.rfid.api3;

public enum START_TRIGGER_TYPE {
    START_TRIGGER_TYPE_IMMEDIATE
}
