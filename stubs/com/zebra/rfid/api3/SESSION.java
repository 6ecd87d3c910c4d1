/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the Gen2 session of a singulation.
 */
package com.zebra.rfid.api3;

public enum SESSION {
    SESSION_S0
}
