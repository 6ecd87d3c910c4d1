/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the kind of a status event.
 */
package com.zebra.rfid.api3;

public enum STATUS_EVENT_TYPE {
    HANDHELD_TRIGGER_EVENT
}
