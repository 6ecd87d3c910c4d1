/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfid, not served):
 * how the data of read tags is put out.
 */
package com.eltalia.rfid;

public class RfidOutputConfiguration {
}
