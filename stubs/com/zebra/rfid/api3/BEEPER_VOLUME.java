/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the reader's beeper volume.
 */
package com.zebra.rfid.api3;

public enum BEEPER_VOLUME {
    HIGH_BEEP
}
