/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the Gen2 inventoried flag a singulation targets.
 */
package com.zebra.rfid.api3;

public enum INVENTORY_STATE {
    INVENTORY_STATE_A
}
