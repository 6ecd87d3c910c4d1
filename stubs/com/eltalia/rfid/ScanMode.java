/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfid, not served):
 * whether a trigger scans once or continuously.
 */
package com.eltalia.rfid;

public enum ScanMode {
    Continuous, Err
}
