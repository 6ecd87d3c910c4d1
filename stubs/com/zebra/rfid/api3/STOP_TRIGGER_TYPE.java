/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * how an operation stops.
 */
package com.zebra.rfid.api3;

public enum STOP_TRIGGER_TYPE {
    STOP_TRIGGER_TYPE_IMMEDIATE
}
