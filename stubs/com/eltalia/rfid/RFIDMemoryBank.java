/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfid, not served):
 * the Gen2 memory banks of a tag.
 */
package com.eltalia.rfid;

public enum RFIDMemoryBank {
    Reserved, EPC, Err
}
