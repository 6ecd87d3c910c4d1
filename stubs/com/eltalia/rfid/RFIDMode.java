/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfid, not served):
 * what the reader does when triggered.
 */
package com.eltalia.rfid;

public enum RFIDMode {
    Inventory, Err
}
