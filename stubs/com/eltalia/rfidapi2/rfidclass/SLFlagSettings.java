/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass, not served):
 * the Gen2 SL flag an inventory targets.
 */
package com.eltalia.rfidapi2.rfidclass;

public enum SLFlagSettings {
    All
}
