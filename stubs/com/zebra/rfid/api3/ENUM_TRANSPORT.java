/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the transports over which readers are looked for.
 */
package com.zebra.rfid.api3;

public enum ENUM_TRANSPORT {
    ALL, BLUETOOTH, SERVICE_SERIAL, SERVICE_USB
}
