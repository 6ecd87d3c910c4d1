/*
 * Stand-in for the Eltalia RFID SDK (com.eltalia.rfidapi2.rfidclass, not served):
 * the Gen2 session of an inventory.
 */
package com.eltalia.rfidapi2.rfidclass;

public enum SessionSettings {
    S0
}
