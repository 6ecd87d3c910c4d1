/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * a press or release of the handheld trigger.
 */
package com.zebra.rfid.api3;

public enum HANDHELD_TRIGGER_EVENT_TYPE {
    HANDHELD_TRIGGER_PRESSED, HANDHELD_TRIGGER_RELEASED
}
