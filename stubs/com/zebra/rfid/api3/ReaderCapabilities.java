/*
 * Stand-in for Zebra's RFID API3 (com.zebra.rfid.api3, not served):
 * what the stand-in reader offers: one antenna, transmit power from 0 to 30.0 dBm in steps of 0.1 dBm.
 */
package com.zebra.rfid.api3;

public class ReaderCapabilities {

    public int getNumAntennaSupported() {
        return 1;
    }

    public int[] getTransmitPowerLevelValues() {
        int[] levels = new int[301];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = i;
        }
        return levels;
    }
}
