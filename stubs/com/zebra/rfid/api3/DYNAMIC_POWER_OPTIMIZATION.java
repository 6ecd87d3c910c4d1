/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the reader's dynamic power optimisation state.
 */
package com.zebra.rfid.api3;

public enum DYNAMIC_POWER_OPTIMIZATION {
    ENABLE, DISABLE
}
