/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the Gen2 SL flag a singulation targets.
 */
package com.zebra.rfid.api3;

public enum SL_FLAG {
    SL_ALL
}
