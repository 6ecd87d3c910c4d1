/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the Gen2 memory banks of a tag.
 */
package com.zebra.rfid.api3;

public enum MEMORY_BANK {
    MEMORY_BANK_RESERVED, MEMORY_BANK_EPC
}
