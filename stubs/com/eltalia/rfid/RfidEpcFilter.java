/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfid, not served):
 * an EPC pattern that the tags reported must match.
 */
package com.eltalia.rfid;

public class RfidEpcFilter {
    public byte Enable;
    public byte Scheme;
    public byte Startbit_MSB;
    public byte Startbit_LSB;
    public byte PatternLength_MSB;
    public byte PatternLength_LSB;
    public String EPCPattern1 = "";
    public String EPCPattern2 = "";

    /** Turns the filter off, so that every tag is reported. */
    public void SetIneffective() {
        Enable = 0;
        Scheme = 0;
        Startbit_MSB = 0;
        Startbit_LSB = 0;
        PatternLength_MSB = 0;
        PatternLength_LSB = 0;
        EPCPattern1 = "";
        EPCPattern2 = "";
    }
}
