/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfid, not served):
 * the reader's power mode.
 */
package com.eltalia.rfid;

public enum PowerMode {
    Err
}
