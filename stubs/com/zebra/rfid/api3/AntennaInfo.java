/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * the antennas an operation uses.
 */
package com.zebra.rfid.api3;

public class AntennaInfo {
    private final short[] antennaIds;

    public AntennaInfo(short[] antennaIds) {
        this.antennaIds = antennaIds;
    }
}
